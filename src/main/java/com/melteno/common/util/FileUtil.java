/*
 * Static helpers for app file I/O: building paths under the app's files directory, checking
 * existence, reading and writing whole text files, copying files byte by byte, reading bundled
 * asset files and listing asset folders as a JSON array. Failures come back as return values
 * (null, false or an empty string), and caught exceptions are passed to AppContext.recordException
 * rather than thrown. Each ...Async method wraps its blocking counterpart in an AsyncTaskEx, and
 * its error lambda hands the callback the same failure value, so callers see one result shape on
 * both paths.
 */
package com.melteno.common.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melteno.common.AppContext;
import com.melteno.common.scheduler.AsyncTaskEx;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressWarnings("unused")
public final class FileUtil {

    /**
     * Joins the name onto context.getFilesDir() with the platform separator, so "a.txt" becomes
     * the files directory plus "/a.txt". An empty name gives null rather than the bare directory
     * path.
     */
    @Nullable
    public static String getFilePath(@NonNull final Context context, @NonNull final String fileName) {
        if (fileName.isEmpty()) {
            return null;
        }

        return context.getFilesDir() + File.separator + fileName;
    }

    /**
     * An empty path yields false without touching the file system.
     */
    public static boolean isFileExists(@NonNull final String filePath) {
        if (filePath.isEmpty()) {
            return false;
        }

        final File file = new File(filePath);
        return file.exists();
    }

    /**
     * Returns null for an empty path, a missing file or any read error. An existing empty file
     * gives an empty string, not null.
     */
    @Nullable
    public static String readFile(@NonNull final String filePath) {
        if (filePath.isEmpty()) {
            return null;
        }

        String val = null;
        final File file = new File(filePath);
        if (!file.exists())
            return val;
        // The error flag keeps partial content from being returned: a failure mid-read leaves val
        // null even though sb may already hold some characters.
        boolean error = false;
        BufferedReader br = null;
        final StringBuilder sb = new StringBuilder();

        // read the file
        try {
            br = new BufferedReader(new FileReader(file));
            final char[] buf = new char[4096];
            int read;

            // Read in chunks, so line breaks are kept as written.
            while ((read = br.read(buf)) != -1) {
                // Only the characters actually read are appended, because the last chunk is
                // usually shorter than the buffer.
                sb.append(buf, 0, read);
            }
        } catch (final FileNotFoundException e) {
            AppContext.recordException(e);
            error = true;
        } catch (final IOException e) {
            AppContext.recordException(e);
            error = true;
        } finally {
            // Close runs on every path; a close failure is recorded but does not turn a finished
            // read into null, since error stays unset.
            try {
                if (br != null) {
                    br.close();
                }
            } catch (final IOException e) {
                AppContext.recordException(e);
            }
        }

        if (!error) {
            val = sb.toString();
        }

        return val;
    }

    /**
     * The error lambda sends null, matching what a failed synchronous readFile returns.
     */
    public static void readFileAsync(@NonNull final String filePath, @NonNull final AsyncTaskEx.Callback<String> callback) {
        new AsyncTaskEx<>(
                param -> readFile(filePath),
                callback,
                e -> callback.onResult(null)
        ).execute();
    }

    /**
     * FileWriter is opened without the append flag, so the file is created or truncated and then
     * replaced by str. Returns false for an empty path or any I/O error.
     */
    public static boolean writeFile(@NonNull final String filePath, @NonNull final String str) {
        if (filePath.isEmpty()) {
            return false;
        }

        final File file = new File(filePath);
        FileWriter fw = null;

        // Opening is done separately so an open failure returns before any writer exists that
        // would need closing.
        try {
            fw = new FileWriter(file);
        } catch (final IOException e1) {
            AppContext.recordException(e1);
            return false;
        }

        final BufferedWriter bw = new BufferedWriter(fw);
        try {
            bw.write(str);
            // Closing the BufferedWriter flushes the buffered text and closes fw as well, and true
            // is returned only after that succeeds.
            bw.close();
            return true;
        } catch (final IOException e) {
            AppContext.recordException(e);
            try {
                // On a write or close error only fw is closed, so anything still held in bw's
                // buffer is dropped.
                fw.close();
            } catch (final IOException e2) {
                AppContext.recordException(e2);
            }
            return false;
        }
    }

    public static void writeFileAsync(@NonNull final String filePath,
                                         @NonNull final String str,
                                         @NonNull final AsyncTaskEx.Callback<Boolean> callback) {
        new AsyncTaskEx<>(
                param -> writeFile(filePath, str),
                callback,
                e -> callback.onResult(false)
        ).execute();
    }

    /**
     * Copies raw bytes in 16 KiB chunks, creating or truncating the destination. A missing source
     * throws before the output stream opens, so the destination is left untouched, and the method
     * returns false.
     */
    public static boolean copyFile(@NonNull final String srcFilePath, @NonNull final String dstFilePath) {
        final File srcFile = new File(srcFilePath);
        final File dstFile = new File(dstFilePath);

        try (final FileInputStream in = new FileInputStream(srcFile);
             final FileOutputStream out = new FileOutputStream(dstFile)) {

            byte[] buf = new byte[16 * 1024];

            // write the output file
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }

            in.close();

            out.flush();
            out.close();
            return true;
        } catch (final Exception e) {
            AppContext.recordException(e);
        }

        return false;
    }

    public static void copyFileAsync(@NonNull final String srcFilePath,
                                        @NonNull final String dstFilePath,
                                        @NonNull final AsyncTaskEx.Callback<Boolean> callback) {
        new AsyncTaskEx<>(
                param -> copyFile(srcFilePath, dstFilePath),
                callback,
                e -> callback.onResult(false)
        ).execute();
    }

    /**
     * Sizes a single buffer from available() and fills it with one read, decoding with the
     * platform default charset. Returns null when the asset is empty or an IOException occurs.
     */
    public static String readAssetFileData(@NonNull final Context context, @NonNull final String assetFile) {
        String val = null;

        try (final InputStream is = context.getAssets().open(assetFile)) {
            final int size = is.available();
            if (size > 0) {
                final byte[] buffer = new byte[size];
                is.read(buffer);
                val = new String(buffer);
            }
            is.close();
        } catch (final IOException e) {
            AppContext.recordException(e);
        }

        return val;
    }

    public static void readAssetFileDataAsync(@NonNull final Context context,
                                                 @NonNull final String assetFile,
                                                 @NonNull final AsyncTaskEx.Callback<String> callback) {
        new AsyncTaskEx<>(
                param -> readAssetFileData(context, assetFile),
                callback,
                e -> callback.onResult(null)
        ).execute();
    }

    /**
     * Returns a JSON array of every file path under assetPath, descending into subfolders. With
     * "fonts" holding a.ttf and sub/b.ttf, the entries are "fonts/a.ttf" and "fonts/sub/b.ttf". An
     * empty path, a null context, an empty listing or any exception all yield "" rather than "[]".
     */
    public static String fetchAssetsFileList(@NonNull final String assetPath) {
        if (TextUtils.isEmpty(assetPath)) {
            return "";
        }

        final Context context = AppContext.getContext();
        if (context == null) {
            return "";
        }

        try {
            String[] files = context.getAssets().list(assetPath);
            if (files != null && files.length != 0) {
                final List<String> fileList = new ArrayList<>();
                findByRecursively(context, assetPath, files, fileList);
                return new JSONArray(fileList).toString();
            }
        } catch (Exception e) {
            AppContext.recordException(e);
        }

        return "";
    }

    /**
     * Depth-first walk: an entry whose own list() is non-empty is treated as a folder and walked
     * into. Otherwise it is added as parent + "/" + name, so an empty folder shows up in the list
     * the same way as a file.
     */
    private static void findByRecursively(@NonNull final Context context,
                                          @NonNull final String assetPath,
                                          @NonNull final String[] assets,
                                          @NonNull final List<String> fileList) throws Exception {
        for (String asset : assets) {
            String p = assetPath + "/" + asset;
            String[] subAssets = context.getAssets().list(p);
            if (subAssets != null && subAssets.length != 0) {
                findByRecursively(context, p, subAssets, fileList);
            } else {
                fileList.add(assetPath + "/" + asset);
            }
        }
    }
}
