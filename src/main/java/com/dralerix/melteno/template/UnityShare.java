/*
 * Saves images and videos into the device's shared media collections and opens the system share
 * sheet for text, links and images. Each share method hands its work to AppContext.run, then picks
 * a path by API level: below 29, files are copied or moved under public external storage and
 * passed to the media scanner; on 29 and above, rows are inserted through MediaStore and bytes are
 * streamed into them. The Activity used for resolvers, scanning and starting the chooser comes
 * from Utils.getActivity, so Utils.setActivity must have run first. The class is also a
 * BroadcastReceiver: the chooser built in _shareViaOS broadcasts back to it, and onReceive
 * forwards a result to the static callback.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melteno.common.AppContext;
import com.melteno.common.util.FileUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UnityShare extends BroadcastReceiver {
    /**
     * Set by callers to hear share results; onReceive reports through it, and while it is null,
     * results are dropped.
     */
    public static UnityShareCallback sUnityShareCallback;


    // 将文件移动或复制到外部存储的应用目录下, 失败时返回原路径
    public static String moveOrCopyToExternalStorage(Context context, String filePath) {
        // Android 10 及以上不做任何处理
        if (Build.VERSION.SDK_INT >= 29) {
            return filePath;
        }

        File targetFile = new File(filePath);
        if (!targetFile.isFile()) { // 比如传了相对路径 或者 空路径
            return filePath;
        }

        // The target folder is named after the app label, so the result is "<external root>/<app
        // label>/<original file name>".
        String newPath = Environment.getExternalStorageDirectory() + "/" + getAppLable(context);
        File newDir = new File(newPath);
        if (!newDir.isDirectory()) {
            try {
                if (!newDir.mkdirs()) {
                    return filePath;
                }
            } catch (SecurityException e) {
                // 没有权限
                return filePath;
            }
        }


        // The file keeps its own name in the new folder, with no timestamp or suffix added.
        newPath = newPath + "/" + targetFile.getName();
        File newFile = new File(newPath);
        try {
            // 先尝试移动
            if (targetFile.renameTo(newFile)) {
                return newPath;
            }
        } catch (RuntimeException e) {
        }

        // 移动失败则复制
        if (FileUtil.copyFile(filePath, newPath)) return newPath;

        // Reached when both rename and copy fail, so callers can compare the result with their
        // input to learn whether anything moved.
        return filePath;
    }


    /**
     * On API 29 and above the image is inserted through savePhotoAlbum; below that it is copied
     * into the public Pictures folder and scanned. Failures are printed and never reported to the
     * caller.
     */
    public static void shareViaAlbum(final String imageFilePath) {
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                try {
                    final Activity context = Utils.getActivity();

                    File imageFile = new File(imageFilePath);
                    String displayName = imageFile.getName();

                    // 文件名追加时间戳
                    if (displayName.indexOf(".") > 0) {
                        int index = displayName.lastIndexOf(".");
                        displayName = displayName.substring(0, index) + "_" + System.currentTimeMillis() + displayName.substring(index);
                    } else {
                        displayName = displayName + "_" + System.currentTimeMillis();
                    }

                    String newPath = null;
                    // On this branch newPath stays null, so the scan below is skipped, and
                    // savePhotoAlbum uses the file's own name, not the timestamped displayName.
                    if (Build.VERSION.SDK_INT >= 29) {
                        savePhotoAlbum(imageFile);
                    } else {
                        newPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
                        newPath += displayName;
                        if (!FileUtil.copyFile(imageFilePath, newPath)) {
                            newPath = null;
                        }
                    }
                    // Only a successful copy is scanned, so the gallery indexes the new file; the
                    // MIME type passed is image/jpeg whatever the extension.
                    if (!TextUtils.isEmpty(newPath))
                        MediaScannerConnection.scanFile(context, new String[]{newPath}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String str, Uri uri) {
                            }
                        });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 照片保存到相册
    private static void savePhotoAlbum(File photoFile) {
        // Writes a new DCIM entry through MediaStore under the photo's own name and streams the
        // file into it. It does nothing below API 29, when no Activity is set, or when the insert
        // returns no URI.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        final Activity activity = Utils.getActivity();
        if (activity == null) {
            return;
        }

        ContentValues fileDetails = new ContentValues();
        fileDetails.put(MediaStore.Images.Media.DISPLAY_NAME, photoFile.getName());
        fileDetails.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        fileDetails.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        ContentResolver resolver = activity.getContentResolver();
        Uri contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileDetails);
        if (contentUri == null) {
            return;
        }

        try {
            OutputStream outputStream = resolver.openOutputStream(contentUri);
            if (outputStream != null) {
                FileInputStream inputStream = new FileInputStream(photoFile);
                FileUtils.copy(inputStream, outputStream);
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a JPEG row with the given name and description, then fills it from imagePath;
     * returns null when either the insert or the byte copy fails. DATE_ADDED is in seconds and
     * DATE_TAKEN is in milliseconds.
     */
    public static Uri insertImage(ContentResolver cr, String imagePath, String name, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, name);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

        Uri url;
        url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (url != null) {
            if (!writeFileToUri(cr, new File(imagePath), url)) {
                url = null;
            }
        }

        return url;
    }

    /**
     * Copies the file into the URI in 1 KB chunks and returns true only after both streams close;
     * any exception, including a missing file or a null output stream, yields false.
     */
    public static boolean writeFileToUri(ContentResolver cr, File file, Uri uri) {
        try {
            final byte[] buffer = new byte[1024];
            final FileInputStream in = new FileInputStream(file);
            final OutputStream out = cr.openOutputStream(uri);

            while (true) {
                final int len = in.read(buffer);
                if (-1 != len) {
                    out.write(buffer, 0, len);
                } else {
                    break;
                }
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (final Exception ignored) {
        }

        return false;
    }

    // 将video 保存到相册中
    public static void shareVideoViaAlbum(final String videoFilePath, final String title) {
        // Registers a video in MediaStore so it shows up in the gallery. Below API 29 it is first
        // moved or copied under the app-label folder; on 29 and above, or when that fails, the
        // bytes are written into the new row instead.
        AppContext.run(new Runnable() {
            @Override
            public void run() {
                try {
                    final Activity activity = Utils.getActivity();
                    // On API 29 and above this returns videoFilePath unchanged, which drives both
                    // branches below.
                    String copyFilePath = moveOrCopyToExternalStorage(activity, videoFilePath);

                    File file = new File(copyFilePath);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, title);
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    // The size is read after the move or copy, so it reflects the file the row
                    // will point at.
                    values.put(MediaStore.Video.Media.SIZE, file.length());
                    // A video moved or copied below API 29 is registered at its new path.
                    if (!copyFilePath.equals(videoFilePath)) {
                        values.put(MediaStore.Video.Media.DATA, copyFilePath);
                    }

                    Uri contentUri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    if (contentUri == null) {
                        return;
                    }
                    // A URI with an empty path is treated like a failed insert, and nothing is
                    // written or scanned.
                    if (TextUtils.isEmpty(contentUri.getPath())) {
                        return;
                    }
                    // Bytes are written into the new row only when the path came back unchanged,
                    // which happens on API 29+ or when both the move and the copy failed; otherwise
                    // the row points at the moved file.
                    if (copyFilePath.equals(videoFilePath)) {
                        writeFileToUri(activity.getContentResolver(), file, contentUri);
                    }
                    // The path scanned is the moved copy below API 29 and the original path
                    // otherwise.
                    MediaScannerConnection.scanFile(activity, new String[]{copyFilePath}, new String[]{"video/mp4"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a content URI for the image only when the path is non-empty and the file exists;
     * otherwise a text-only share is sent. The FileProvider authority is "<package>.provider", so
     * a provider with that authority must be declared and cover the file's folder, or
     * getUriForFile throws.
     */
    public static void shareViaOS(final String title, final String shareUrl, final String imageFilePath) {
        AppContext.run(new Runnable() {
            public void run() {
                Uri imageUri = null;
                if (imageFilePath != null && !imageFilePath.isEmpty()) {
                    File imgFile = new File(imageFilePath);
                    if (imgFile.exists()) {
                        Context context = Utils.getActivity();
                        imageUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", imgFile);
                    }
                }

                _shareViaOS(title, shareUrl, imageUri);
            }
        });
    }

    /**
     * Assembles an ACTION_SEND intent from whichever of title, link and image are present and
     * shows it in a chooser whose selection is reported back to this receiver.
     */
    private static void _shareViaOS(String title, String shareUrl, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND);
        // With a URI whose path is null, no type is set at all.
        if (imageUri == null) {
            intent.setType("text/plain");
        } else if (imageUri.getPath() != null) {
            intent.setType("image/*");
        }

        if (title != null && !title.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        if (shareUrl != null && !shareUrl.isEmpty()) {
            if (title != null && !title.isEmpty()) {
                // Title and link are joined with "\n\r", so "Play" and "u" give "Play\n\ru";
                // without a title the link is sent alone.
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\r%s", (new Object[]{title, shareUrl})));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            }
        }
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // This lets the chosen app read the FileProvider URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // API 31 and above require an explicit mutability flag on PendingIntents, so
        // FLAG_IMMUTABLE is added there.
        if (Build.VERSION.SDK_INT >= 31) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        // 分享选择完成后回调到 onReceive
        PendingIntent pi = PendingIntent.getBroadcast(Utils.getActivity(),
                0,
                new Intent(Utils.getActivity(), UnityShare.class),
                flag);
        // The IntentSender fires when the user picks a target app, not when the share finishes,
        // and it does not fire if the chooser is dismissed.
        Intent chooser = Intent.createChooser(intent, null, pi.getIntentSender());
        try {
            // Exceptions such as no Activity able to handle the chooser are printed, and the
            // caller gets no result.
            UnityShare.safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Utils.getActivity(), chooser);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the app's label, read from the resource when labelRes is set and from
     * nonLocalizedLabel when it is 0, with the package name as a fallback when the label is empty.
     */
    public static String getAppLable(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int labelRes = applicationInfo.labelRes;
        String appLable = labelRes == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(labelRes);
        if (TextUtils.isEmpty(appLable)) {
            appLable = context.getPackageName();
        }
        return appLable;
    }

    /**
     * Every broadcast from the chooser is reported as success, since the receiver only learns that
     * a target was chosen.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (sUnityShareCallback != null) {
            sUnityShareCallback.onUnityShareResult(true);
        }
    }

    /**
     * Logs the call, passes the intent to BrandSafetyUtils.detectAdClick with a fixed package
     * name, then starts it; a null intent is dropped without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent != null) {
            BrandSafetyUtils.detectAdClick(intent, "com.chukong.cocosplay");
            activity.startActivity(intent);
        }
    }
}
