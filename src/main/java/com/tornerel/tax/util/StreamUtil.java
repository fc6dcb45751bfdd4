/*
 * Reads a whole stream as text in the given charset, returning null on any failure and closing the
 * reader in every case.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class StreamUtil {
    public static final String TAG = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-47,122});
	public static String readText(InputStream stream, Charset charset) {
		Reader reader = null;
		try {
			reader = new InputStreamReader(stream, charset);
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(reader);
			// readLine drops line terminators and nothing adds them back, so "a\nb" comes back as
			// "ab".
			String line = br.readLine();
			while(line != null) {
				sb.append(line);
				line = br.readLine();
			}
			return sb.toString();
		} catch(Exception | Error e) {
            LogUtil.e(TAG, e.toString());
            e.printStackTrace();
		} finally {
			try {
				if(reader != null) {
					// Closing the InputStreamReader also closes the stream passed in, so callers
					// must not reuse it.
					reader.close();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
