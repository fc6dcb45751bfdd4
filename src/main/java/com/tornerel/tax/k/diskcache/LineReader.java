/*
 * Reads text lines from a byte stream through a fixed buffer. It accepts only the charset held by
 * Charsets2. A line ends at '\n', and one '\r' just before it is dropped. pos and end mark the
 * unread part of buf. All reads and close lock on the stream, and close sets buf to null, which
 * makes later readLine calls throw.
 */
package com.tornerel.tax.k.diskcache;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.util.Charsets2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class LineReader implements Closeable {
    public final InputStream inputStream;
    public final Charset charset;
    public byte[] buf;
    public int pos;
    public int end;

    /**
     * A negative buffer size and any charset other than Charsets2.charset are rejected.
     */
    public LineReader(InputStream inputStream, int bufferSize, Charset charset) {
        if (inputStream == null || charset == null) {
            throw new NullPointerException();
        }
        if (bufferSize < 0) {
            throw new IllegalArgumentException(StringCipher.decrypt(new byte[]{},new byte[]{}));
        }
        if (!charset.equals(Charsets2.charset)) {
            throw new IllegalArgumentException(StringCipher.decrypt(new byte[]{},new byte[]{}));
        }
        this.inputStream = inputStream;
        this.charset = charset;
        buf = new byte[bufferSize];
    }

    /**
     * Refills buf from its start. It throws EOFException at end of stream instead of returning -1.
     */
    private void fillBuffer() throws IOException {
        int result = inputStream.read(buf, 0, buf.length);
        if (result == -1) {
            throw new EOFException();
        }
        pos = 0;
        end = result;
    }

    /**
     * Example: with buf holding "ab\r\ncd", pos 0 and end 6, the scan finds '\n' at 3. Because
     * buf[2] is '\r' the line is "ab", and pos becomes 4.
     */
    public String readLine() throws IOException {
        synchronized (inputStream) {
            if (buf == null) {
                byte[] bytes = {};
                String s = StringCipher.Decryptor.decrypt(bytes, new byte[]{});
                throw new IOException(s);
            }
            if (pos >= end) {
                fillBuffer();
            }
            for (int i = pos; i != end; ++i) {
                if (buf[i] == '\n') {
                    int lineEnd = (i != pos && buf[i - 1] == '\r') ? i - 1 : i;
                    String res = new String(buf, pos, lineEnd - pos, charset.name());
                    pos = i + 1;
                    return res;
                }
            }
            // No '\n' remains in the buffer, so the line spans refills. It is collected in a
            // growable buffer sized for the leftover bytes plus 80.
            int expectedLength = (end - pos) + 80;
            ByteArrayOutputStream out = new ByteArrayOutputStream(expectedLength) {
                @Override
                public String toString() {
                    // Inside this subclass, buf and count are ByteArrayOutputStream's own fields.
                    // A '\r' left at the end, for example one that came just before a refill, is
                    // dropped here.
                    int length = count;
                    if (count > 0 && buf[count - 1] == '\r') {
                        length = count - 1;
                    }
                    try {
                        return new String(buf, 0, length, charset.name());
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError(e);
                    }
                }
            };
            loop:
            while (true) {
                out.write(buf, pos, end - pos);
                // Setting end to -1 marks the buffer as used up before refilling. If fillBuffer
                // throws, a later call refills again instead of returning the same bytes. A last
                // line with no '\n' therefore ends in EOFException rather than being returned.
                end = -1;
                fillBuffer();
                for (int i = pos; i != end; ++i) {
                    if (buf[i] == '\n') {
                        if (i != pos) {
                            out.write(buf, pos, i - pos);
                        }
                        pos = i + 1;
                        break loop;
                    }
                }
            }
            return out.toString();
        }
    }

    @Override
    public void close() throws IOException {
        // Closing twice is harmless: the stream is closed only while buf is still set.
        synchronized (inputStream) {
            if (buf != null) {
                buf = null;
                inputStream.close();
            }
        }
    }
}
