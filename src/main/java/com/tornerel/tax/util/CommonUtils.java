/*
 * Static helpers for an ad SDK: unit conversion, reading and copying streams, hashing to hex,
 * checks on an AdResponse's timing values, random digit strings, and view work such as detaching,
 * placing and blurring. Most methods catch their own failures and return null, an empty string or
 * false, so callers should check results. They share no state. Only copyStream and readStream
 * throw IOException to the caller. isViewObscured and getAdValue read AdResponse.config.timing
 * after the same null checks isEmptyResponse applies.
 */
package com.tornerel.tax.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tornerel.tax.request.AdResponse;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class CommonUtils {
    static {
        StringCipher.decrypt(new byte[]{}, new byte[]{11, 13});
    }

    /**
     * Returns true only for the silent ringer mode, so vibrate mode counts as not silent.
     */
    public static boolean isSilentMode(Context activity) {
        AudioManager am = (AudioManager) activity
                .getSystemService(StringCipher.decrypt(new byte[]{}, new byte[]{}));

        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return true;
            default:
                return false;
        }
    }

    /**
     * Multiplies by screen density and adds 0.5 before truncating, which rounds positive results
     * to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    public static int dpToPixel(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        int pixel = (int) ((dp * scale) + 0.5f);

        return pixel;
    }

    /**
     * Same rounding as dpToPixel, but TypedValue.applyDimension does the scaling and a fractional
     * dip is accepted.
     */
    public static int dipToPixel(float dip, Context context) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Returns null if the file cannot be opened or read, because any exception is swallowed here
     * or inside readString.
     */
    public static String readFile(String path) {
        try {
            FileInputStream is = new FileInputStream(path);
            return readString(is);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Reads in 1024-byte chunks and decodes each chunk with the platform default charset. The loop
     * ends when read returns 0 or -1. On any exception it logs and returns null.
     */
    public static String readString(InputStream is) {
        try {
            StringBuilder builder = new StringBuilder();
            byte[] buffer = new byte[1024];
            int len = 0;

            while ((len = is.read(buffer)) > 0) {
                builder.append(new String(buffer, 0, len));
            }
            is.close();

            return builder.toString();
        } catch (Exception e) {
            LogUtil.e(StringCipher.decrypt(new byte[]{}, new byte[]{-61, 114}), StringCipher.decrypt(new byte[]{}, new byte[]{-122, 68}) + e);
        }
        return null;
    }

    /**
     * Unlike readString, this propagates IOException to the caller.
     */
    public static String readStream(java.io.InputStream is) throws java.io.IOException {
        java.lang.StringBuilder out = new java.lang.StringBuilder();
        byte[] buffer = new byte[4096];
        int n = 0;
        // n starts at 0, so the first pass appends an empty string before the first read. The loop
        // ends on -1.
        while (n != -1) {
            out.append(new String(buffer, 0, n));
            n = is.read(buffer);
        }
        is.close();
        return out.toString();
    }

    /**
     * Copies in 16 KB chunks until end of stream. Neither stream is closed or flushed, so the
     * caller keeps ownership of both.
     */
    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        if (is == null) {
            throw new IOException(StringCipher.decrypt(new byte[]{}, new byte[]{-70, 89}));
        }
        byte[] buffer = new byte[16384];
        int readBytes;
        while ((readBytes = is.read(buffer)) != -1) {
            os.write(buffer, 0, readBytes);
        }
    }

    /**
     * Accepts null and swallows IOException, so it can run in cleanup paths without throwing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Hashes the encoded bytes and hex-encodes them with toHex. Only the two checked exceptions
     * are caught and turned into an empty string, so a null input still throws
     * NullPointerException.
     */
    public static String digestString(String input) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            byte[] result = mDigest.digest(input
                    .getBytes(StringCipher.decrypt(new byte[]{}, new byte[]{-15, 117})));

            return toHex(result);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String sha1(String input) {
        try {
            StringBuilder sb = new StringBuilder();
            // For a byte, %02x prints two lowercase hex digits of its unsigned value, so byte -1
            // becomes "ff".
            for (byte b : MessageDigest.getInstance("SHA-1").digest(input.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String toHex(byte[] buf) {
        StringBuffer result = new StringBuffer();
        int len = buf.length;
        for (int i = 0; i < len; i++) {
            // Masking with 0xff maps the signed byte to 0..255, so -1 becomes "ff". A value below
            // 16, such as 10, gives the single character "a".
            String hex = Integer.toHexString(buf[i] & 0xff);
            // pad single-digit values
            if (hex.length() == 1) {
                result.append(StringCipher.decrypt(new byte[]{77}, new byte[]{}));
            }
            result.append(hex);
        }
        return result.toString();
    }

    /**
     * A response counts as empty when it is null, lacks config or timing, or has both priceCents
     * and showTime equal to zero. One non-zero value is enough to make it non-empty.
     */
    public static boolean isEmptyResponse(AdResponse response) {
        if (response == null) {
            return true;
        } else if (response.config == null || response.config.timing == null) {
            return true;
        } else if (response.config.timing.priceCents == 0 && response.config.timing.showTime == 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds exactly count digits, and the first digit is never 0 because leading zeros are
     * redrawn without counting. For example, draws 0, 4, 0, 7 with count 3 give "407". A count of
     * zero or less returns an empty string.
     */
    public static String randomNumeric(int count) {
        Random random = new Random();

        StringBuilder numStr = new StringBuilder();
        int c = 0;
        while (c < count) {
            int number = random.nextInt(10);
            String num = Integer.toString(number);
            if (numStr.length() == 0) {
                if (number > 0) {
                    numStr.append(num);
                    c++;
                }
            } else {
                numStr.append(num);
                c++;
            }
        }
        return numStr.toString();
    }

    /**
     * priceCents acts as a percentage threshold. When it is zero or missing, the view is never
     * reported as obscured.
     */
    public static boolean isViewObscured(View view, AdResponse response, int width, int height) {
        LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + width + StringCipher.decrypt(new byte[]{}, new byte[]{-73, 87}) + height);
        int adValue = 0;
        if (response != null && response.config != null && response.config.timing != null) {
            adValue = response.config.timing.priceCents;
        }
        if (adValue != 0) {
            Rect viewRect = new Rect();
            boolean isVisible = view.getGlobalVisibleRect(viewRect);
            // Both sides are scaled by 100 so the check reads "visible area is at least adValue
            // percent of width × height". For example, with 300 × 250 and adValue 50, at least
            // 37,500 visible pixels are needed.
            int areaVisible = (viewRect.bottom - viewRect.top) * (viewRect.right - viewRect.left) * 100;
            boolean areaEnough = areaVisible >= width * height * adValue;
            if (!isVisible || !areaEnough) {
                return true;
            }
            ViewParent parent = view.getParent();
            View contentView = view;
            // Walks up through each ancestor ViewGroup. An ancestor that is not VISIBLE hides the
            // whole subtree, so the view counts as obscured.
            while (parent instanceof ViewGroup) {
                ViewGroup parentGroup = (ViewGroup) parent;
                int vis = parentGroup.getVisibility();
                if (vis != View.VISIBLE) {
                    return true;
                }
                // Finds the index of the child that contains the view. If it is not found, startI
                // equals the child count and no siblings are checked at this level.
                int startI = 0;
                for (; startI < parentGroup.getChildCount(); startI++) {
                    if (parentGroup.getChildAt(startI) == contentView) {
                        break;
                    }
                }
                // only siblings drawn above the current view can cover it
                for (int i = startI + 1; i < parentGroup.getChildCount(); i++) {
                    Rect childTmpRect = new Rect();
                    view.getGlobalVisibleRect(childTmpRect);

                    View silbling = parentGroup.getChildAt(i);
                    if (silbling != null) {
                        if (silbling.getVisibility() == View.VISIBLE) {
                            // Siblings with no background, or with a fully transparent
                            // ColorDrawable, are treated as not covering anything.
                            Drawable drawable = silbling.getBackground();
                            if (drawable != null) {
                                if (drawable instanceof ColorDrawable) {
                                    ColorDrawable colorDrawable = (ColorDrawable) drawable;
                                    if (colorDrawable.getAlpha() == 0) {
                                        continue;
                                    }
                                }
                                Rect sibVisibleRect = new Rect();
                                silbling.getGlobalVisibleRect(sibVisibleRect);
                                boolean intersect = Rect.intersects(childTmpRect, sibVisibleRect);
                                if (intersect) {
                                    // Overlap area of the two rectangles, times 100, is compared
                                    // with the view's measured size times adValue. So a sibling
                                    // covering at least adValue percent of the view marks it
                                    // obscured.
                                    int tmpArea = (Math.min(childTmpRect.right, sibVisibleRect.right) - Math.max(childTmpRect.left, sibVisibleRect.left))
                                            * (Math.min(childTmpRect.bottom, sibVisibleRect.bottom) - Math.max(childTmpRect.top, sibVisibleRect.top)) * 100;
                                    if (tmpArea >= view.getMeasuredHeight() * view.getMeasuredWidth() * adValue) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Moves up one level so the next pass checks the parent's later siblings against
                // this subtree.
                contentView = parentGroup;
                parent = parentGroup.getParent();
            }
        }
        return false;
    }

    /**
     * Returns the timing's hideTime, or 0 when response, config or timing is missing.
     */
    public static int getAdValue(AdResponse response) {
        int value = 0;
        if (response != null && response.config != null && response.config.timing != null) {
            value = response.config.timing.hideTime;
        }
        return value;
    }

    /**
     * Returns the lowercase hex digest, or an empty string on any exception, including null data.
     */
    public static String digestToHex(byte[] data) {
        StringBuilder hash = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance(StringCipher.decrypt(new byte[]{}, new byte[]{-91, 44}));
            digest.update(data, 0, data.length);
            byte[] hashBytes = digest.digest();
            for (Byte hashByte : hashBytes) {
                hash.append(String.format(StringCipher.decrypt(new byte[]{}, new byte[]{}), hashByte));
            }
            // Locale.US keeps lowercasing independent of the device locale.
            return hash.toString().toLowerCase(Locale.US);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Does nothing when the view has no parent or the parent is not a ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view.getParent() == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.getParent();
            viewGroup.removeView(view);
        }
    }

    public static Bitmap blurBitmap(Context mContext, Bitmap bmpOriginal) {
        Bitmap bitmap = null;
        try {
            float radius = 25F;

            Bitmap bmpSrc = bmpOriginal;
            // ScriptIntrinsicBlur with a U8_4 element needs 4-byte pixels, so other configs are
            // copied to ARGB_8888 first.
            if (bmpOriginal.getConfig() != Bitmap.Config.ARGB_8888) {
                bmpSrc = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
            }
            // Blurs at a third of the size, for example 900 × 600 becomes 300 × 200. Radius 25 is
            // the largest that ScriptIntrinsicBlur accepts. A source under 3 pixels in either
            // dimension gives size 0, the scaling throws, and the method returns null.
            final int width = bmpSrc.getWidth() / 3;
            final int height = bmpOriginal.getHeight() / 3;
            bmpSrc = Bitmap.createScaledBitmap(bmpSrc, width, height, true);
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            RenderScript renderScript = RenderScript.create(mContext);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript,
                    Element.U8_4(renderScript));

            Allocation blurInput = Allocation.createFromBitmap(renderScript, bmpSrc);
            Allocation blurOutput = Allocation.createFromBitmap(renderScript, bitmap);

            blurScript.setRadius(radius);
            blurScript.setInput(blurInput);
            blurScript.forEach(blurOutput);
            blurOutput.copyTo(bitmap);

            Canvas canvas = new Canvas(bitmap);
            // 0x33 << 24 is 0x33000000, black at alpha 0x33, which darkens the blurred result.
            canvas.drawColor(0x33 << 24);

            renderScript.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Positions 1 to 4 pin the view to the top-right, top-left, bottom-right and bottom-left
     * corners. Any other value leaves gravity unset. The result is always a
     * FrameLayout.LayoutParams.
     */
    public static ViewGroup.LayoutParams createLayoutParams(ViewGroup viewGroup, int width, int height, int position) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        switch (position) {
            case 1:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case 2:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case 3:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case 4:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            default:
                break;
        }
        return layoutParams;
    }
}
