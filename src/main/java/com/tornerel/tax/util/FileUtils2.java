/*
 * File helpers that build a path, optionally create the file, and read or write text. Failures are
 * swallowed and surface only as a null or false result or a write that does nothing.
 */
package com.tornerel.tax.util;

import com.tornerel.tax.StringCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public final class FileUtils2 {
    static {
        // The result of this decryption is not kept.
        StringCipher.decrypt(new byte[]{}, new byte[]{});
    }

    /**
     * If input is non-null but not a directory, output stays null; with create set,
     * createIfAbsent(null) then fails and null is returned.
     */
    public static synchronized File resolveFile(File input, String filename, boolean create) {
        File output = null;
        if (filename == null)
            return null;

        if (input != null && input.isDirectory())
            output = new File(input, filename);
        else if (input == null)
            output = new File(filename);

        if (create && !createIfAbsent(output))
            return null;

        return output;
    }

    /**
     * readLine drops line terminators and none are added back, so a file holding "a\nb" yields
     * "ab". Decodes with the platform default charset.
     */
    public static String readFile(File file) {
        StringBuilder result = new StringBuilder();
        BufferedReader bf = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            bf = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = bf.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } catch (Exception | Error ignored) {
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception | Error ignored) {
            }
            try {
                if (bf != null)
                    bf.close();
            } catch (Exception | Error ignored) {
            }
        }
        return null;
    }

    public static boolean createIfAbsent(File file) {
        try {
            // createNewFile does not create missing parent directories.
            return file.exists() || file.createNewFile();
        } catch (Exception | Error ignored) {
        }
        return false;
    }

    public static void writeFile(String content, File root, String filename, boolean append) {
        FileOutputStream out = null;
        // This runs outside the try, so null content throws to the caller; later failures,
        // including a null file from resolveFile, are ignored.
        byte[] bytes = content.getBytes();
        try {
            File file = resolveFile(root, filename, true);
            out = new FileOutputStream(file, append);
            out.write(bytes);
            out.flush();
        } catch (Exception | Error ignored) {
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (Exception | Error ignored) {
            }
        }
    }
}
