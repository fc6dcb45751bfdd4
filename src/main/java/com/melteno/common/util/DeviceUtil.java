/*
 * Reads device facts: form factor from the resource Configuration, emulator hints from system
 * properties, memory from ActivityManager, and locale, country and language. It also reads Build
 * fields, the GPU renderer through a throwaway EGL context, the CPU hardware line from
 * /proc/cpuinfo, and a user agent. The user agent is cached in a volatile field filled by a
 * background WebSettings lookup, with the http.agent property as the immediate answer.
 */
package com.melteno.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melteno.common.AppContext;
import com.melteno.common.Reflection;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;

public class DeviceUtil {
    /**
     * Written by the async lookup in getUserAgent and read from any thread, hence volatile; null
     * until that lookup completes.
     */
    @Nullable
    private static volatile String sUserAgent = null;

    /**
     * Computed once when the class initializes.
     */
    private static final String DEFAULT_USER_AGENT = getDefaultUserAgent();

    private static String getDefaultUserAgent() {
        String userAgent = "";
        //noinspection CatchMayIgnoreException,TryCatchWithSimpleIgnore
        try {
            // Falls back to empty when the property is unset; a SecurityException also leaves it
            // empty.
            userAgent = System.getProperty("http.agent", "");
        } catch (SecurityException e) {
        }
        return userAgent;
    }

    public static @Nullable
    String getDeviceType(final @NonNull Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        // Television is checked before screen size, so a TV with a large layout still reports tv.
        if ((configuration.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
            return "tv";
        }
        // LARGE and XLARGE map to tablet, SMALL and NORMAL to phone; undefined or unknown sizes
        // give null.
        switch (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "tablet";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "phone";
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                return null;
            default:
                return null;
        }
    }

    public static boolean isTablet(final @NonNull Context context) {
        final Configuration configuration = context.getResources().getConfiguration();
        // Relies on the size constants rising from SMALL to XLARGE, so >= LARGE matches both LARGE
        // and XLARGE; unlike getDeviceType, TV mode is not considered.
        if ((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return true;
        }
        return false;
    }

    public static boolean isEmulator() {
        // Either hint is enough: ro.kernel.qemu equal to 1, or a primary ABI containing x86.
        return mayOnEmulatorViaQEMU() || isEmulatorFromAbi();
    }

    private static boolean mayOnEmulatorViaQEMU() {
        return "1".equals(Reflection.getProp("ro.kernel.qemu"));
    }

    private static boolean isEmulatorFromAbi() {
        String abi = Reflection.getProp("ro.product.cpu.abi");
        if (abi == null) return false;
        // contains also matches x86_64.
        return !TextUtils.isEmpty(abi) && abi.contains("x86");
    }

    public static double[] getRAM(@NonNull Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager both entries are 0.0.
        if (am == null) return new double[]{0.0, 0.0};
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memInfo);
        long totalRamBytes = memInfo.totalMem, availRamBytes = memInfo.availMem;
        // Bytes are divided by 1024^3, so 4294967296 total bytes becomes 4.0; both values then
        // pass through Util.reserve with 2 and are returned as {available, total}.
        final double GB = 1024.0 * 1024 * 1024;
        final double totalRamGb = totalRamBytes / GB;
        final double availableRAM = Util.reserve(availRamBytes / GB, 2);
        final double totalRAM = Util.reserve(totalRamGb, 2);
        return new double[]{availableRAM, totalRAM};
    }

    public static @NonNull
    Locale getLocale(@NonNull Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // API 24 and up read the first entry of the LocaleList, or the JVM default when the list
        // is empty; older releases read the deprecated locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList locales = configuration.getLocales();
            if (!locales.isEmpty()) {
                return locales.get(0);
            }
            return Locale.getDefault();
        }
        return configuration.locale;
    }

    /**
     * 获取国家名。
     */
    public static String getCountryCode(@NonNull Context context) {
        String country;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Lookup order: SIM country, then network country, then the locale's country.
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        } else {
            country = "";
        }
        if (TextUtils.isEmpty(country)) {
            country = getLocale(context).getCountry();
        }
        if (!TextUtils.isEmpty(country)) {
            // Locale.ROOT keeps upper-casing independent of the default locale, so us becomes US;
            // the result is never null because getCountry returns empty rather than null.
            return country.toUpperCase(Locale.ROOT);
        }
        return country;
    }

    /**
     * 获取语言代码。
     */
    public static String getLanguageCode(@NonNull Context context) {
        return getLocale(context).getLanguage();
    }

    /**
     * 获取Android设备名称。<br>
     *
     * @return 设备名称
     */
    public static @NonNull
    String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 获取Android设备制造商的名称。<br>
     *
     * @return 设备制造商的名称
     */
    public static @NonNull
    String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获取Android设备的型号，包括品牌名称和设备型号。
     *
     * @return 设备型号
     */
    public static @Nullable
    String getDeviceModel() {
        // Joins manufacturer and model with one space through StringUtil.format.
        return StringUtil.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    public static @Nullable
    String getOsName() {
        return "android";
    }

    public static @NonNull
    String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static @NonNull
    String getApiLevel() {
        // Concatenation turns the SDK integer into text, so 33 becomes "33".
        return Build.VERSION.SDK_INT + "";
    }

    /**
     * 获取Android系统构建ID.<br>
     *
     * @return 系统构建ID
     */
    public static @NonNull
    String getBuildName() {
        return Build.ID;
    }

    public static @NonNull
    String getHardwareName() {
        // Returns Build.DISPLAY, the build display label, not Build.HARDWARE.
        return Build.DISPLAY;
    }

    /**
     * 获取Android系统支持的ABIs列表（x86/x86_64/armeabi等）。
     *
     * @return 支持的ABIs。
     */
    public static String[] getSupportedAbis() {
        return Build.SUPPORTED_ABIS;
    }

    /**
     * 返回当前设备的ABI。<br>
     * 返回系统支持的第一个ABI；列表为空时返回CPU ABI。
     *
     * @return ABI
     */
    public static @Nullable
    String getABI() {
        String[] abis = getSupportedAbis();
        // Supported ABIs are listed in preference order, so index 0 is the primary one; an empty
        // list falls to getCpuAbi, which returns null.
        if (abis == null || abis.length == 0) {
            return getCpuAbi();
        } else {
            return abis[0];
        }
    }

    public static String getCpuAbi() {
        return null;
    }

    /**
     * 返回GPU名称。获取失败时返回空串。
     *
     * @return GPU名称
     */
    public static String getGpuName() {
        String gpuName = "";
        try {
            // glGetString needs a current GL context, so the method builds a temporary one on the
            // default display and reads GL_RENDERER from it.
            EGLDisplay eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                return gpuName;
            }

            // Initialize EGL
            int[] majorVer = new int[2];
            int[] minorVer = new int[2];
            if (!EGL14.eglInitialize(eglDisplay, majorVer, 0, minorVer, 1)) {
                return gpuName;
            }
            // Requests an RGBA8888 config that can render OpenGL ES 2; eglChooseConfig stops
            // reading at the first EGL_NONE.
            int[] configAttrib = {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_NONE, 0,
                    EGL14.EGL_NONE
            };
            EGLConfig[] eglConfigs = new EGLConfig[1];
            int[] numConfig = new int[1];
            if (!EGL14.eglChooseConfig(eglDisplay, configAttrib, 0, eglConfigs, 0, 1, numConfig, 0)) {
                EGL14.eglTerminate(eglDisplay);
                return gpuName;
            }

            // Create EGL Context
            int[] contextAttrib = {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                    EGL14.EGL_NONE
            };
            EGLContext eglContext = EGL14.eglCreateContext(
                    eglDisplay,
                    eglConfigs[0],
                    EGL14.EGL_NO_CONTEXT,
                    contextAttrib,
                    0
            );

            // Create EGL Surface
            int[] surfaceAttrib = {
                    EGL14.EGL_WIDTH, 1,
                    EGL14.EGL_HEIGHT, 1,
                    EGL14.EGL_NONE
            };
            // A 1x1 pbuffer gives the context an offscreen surface to be made current with, so no
            // window is needed.
            EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfigs[0], surfaceAttrib, 0);

            // Ready to render.
            EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
            gpuName = GLES20.glGetString(GLES20.GL_RENDERER);

            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                // Unbinds before destroying the surface and context, then releases the thread and
                // terminates the display.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
                EGL14.eglDestroyContext(eglDisplay, eglContext);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(eglDisplay);
            }
        } catch (Throwable ignore) {

        }
        // Any Throwable from the EGL or GL calls is swallowed, and the value read so far is
        // returned.
        return gpuName;
    }

    /**
     * 获取CPU名，例如 mt6797。
     */
    public static String getCpuName() {
        String hardware = "";

        try {
            // Lines look like "Hardware : mt6797"; splitting on a colon plus whitespace into at
            // most two parts gives the key and value, and the key is trimmed.
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String line;
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                String[] arrays = line.split(":\\s+", 2);
                if (TextUtils.equals(arrays[0].trim(), "Hardware")) {
                    hardware = arrays[1];
                    break;
                }
            }
            br.close();
            fr.close();

            // Build.HARDWARE is the fallback when no Hardware line exists; an exception instead
            // returns what was found so far, without that fallback.
            if (TextUtils.isEmpty(hardware)) {
                hardware = Build.HARDWARE;
            }
        } catch (Throwable ignore) {
        }

        return hardware;
    }

    /**
     * 返回默认的user agent。
     *
     * @param context 上下文
     * @return 默认的user agent
     */
    public static String getUserAgent(@NonNull final Context context) {
        // Early calls return the http.agent default and start a lookup through AppContext.async;
        // once it stores sUserAgent, later calls return that value. Each call made before then
        // starts another lookup.
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        }
        AppContext.async(new Runnable() {
            @Override
            public void run() {
                sUserAgent = WebSettings.getDefaultUserAgent(context);
            }
        });
        return DEFAULT_USER_AGENT == null ? "" : DEFAULT_USER_AGENT;
    }
}
