/*
 * Gathers device and environment facts for the analytics payload: installed packages, install
 * time, kernel and carrier, emulator, debugger and root signs, a proxy or tunnel interface,
 * usage-stats access, the Bluetooth name and the app's signing certificate digest. Each getter is
 * a static query, and most that call platform services catch failures and fall back to false, 0 or
 * an empty string. isEmulator is the only method that combines others, pairing build-string traits
 * with modem and sensor checks.
 */
package com.tornerel.tax.device;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.hardware.Sensor;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/** Device facts for the analytics payload. */
public class DeviceInfo {
    public static String cpuAbis;
    public static String keyOne = DeviceInfo.class.getSimpleName();

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any lookup failure, including a missing package, reads as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static long getFirstLaunchTime(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch; 0 on failure.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static String getKernelVersion() {
        // Empty when the property is unset.
        return System.getProperty("os.version", "");
    }

    public static String getNetworkOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The numeric MCC and MNC of the registered network, which can be empty without
            // service.
            return tm == null ? "" : tm.getNetworkOperator();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasEmulatorTraits() {
        // Matches build strings of common emulator images: a fingerprint starting with generic, or
        // goldfish or ranchu hardware.
        return Build.FINGERPRINT.startsWith("generic") || Build.MODEL.contains("Emulator")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
    }

    public static boolean isDebugEnvironment(Context context) {
        // True for a debuggable build or while a debugger is attached.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                || android.os.Debug.isDebuggerConnected();
    }

    public static int getSimSlotCount(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Counts active modems; 0 without telephony or on failure.
            return tm == null ? 0 : tm.getActiveModemCount();
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean hasProxy(Context context) {
        String host = System.getProperty("http.proxyHost");
        // Only the JVM's system proxy property is checked.
        return host != null && !host.isEmpty();
    }

    public static boolean hasVirtualInterface() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Up interfaces named tun or ppp count as tunnels; an enumeration failure gives
                // false.
                if (ni.isUp() && (ni.getName().startsWith("tun") || ni.getName().startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean hasAppOpsAccess(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // Checks the usage-stats app op for this app's own uid; only MODE_ALLOWED counts, so
            // default or ignored modes give false.
            return ops.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isRootedDevice(Context context) {
        // test-keys in the build tags marks a build not signed with release keys; context is not
        // used.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    public static boolean isRooted() {
        // Looks for an su binary in these three directories.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        // && binds tighter than ||, so emulator traits alone suffice, and otherwise both zero
        // modems and no sensors are needed; a tablet with no modem but one sensor is not flagged.
        return hasEmulatorTraits() || getSimSlotCount(context) == 0 && !hasSensors(context);
    }

    public static String getBluetoothName(Context context) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Null without Bluetooth hardware; a missing permission throws and is caught as "".
            return adapter == null ? "" : adapter.getName();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean hasSensors(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A sensor of any type counts.
        return sm != null && !sm.getSensorList(Sensor.TYPE_ALL).isEmpty();
    }

    public static String getSignatureHash(Context context) {
        try {
            // Only the first signing certificate is hashed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so the SHA-256 digest gives 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
