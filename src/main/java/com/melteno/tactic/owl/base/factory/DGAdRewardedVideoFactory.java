/*
 * Chooses the rewarded-video adapter class for a platform, constructs it by reflection, and
 * reports whether the class can be loaded, remembering each answer by name. While the debugger
 * setting is on, a true flag in the debug settings hides one of two platforms, which then gets a
 * null name.
 */
package com.melteno.tactic.owl.base.factory;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.event.DGAdRewardedVideoCustomEvent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdRewardedVideoFactory {
    /**
     * Static answers keyed by class name. Nothing here removes entries, so the first result for a
     * name is reused for all later calls.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap();

    public static String getClassName(DGAdPlatform platform) {
        String className = null;
        if (DGAdPlatform.Facebook == platform) {
            // Both conditions must hold, and optBoolean falls back to false when the key is
            // absent. A hidden platform returns null, so no adapter is built for it.
            if (DataTransferStation.getSettings().isDebuggerEnabled() && DataTransferStation.INSTANCE.getDebugSettings().optBoolean("isCloseFacebookChannel", false)) {
                return className;
            }
            className = "com.melteno.tactic.owl.adapter.facebook.FacebookRewardedVideo";
        } else if (DGAdPlatform.Admob == platform) {
            if (DataTransferStation.getSettings().isDebuggerEnabled() && DataTransferStation.INSTANCE.getDebugSettings().optBoolean("isCloseAdmobChannel", false)) {
                return className;
            }
            className = "com.melteno.tactic.owl.adapter.google.GooglePlayServicesRewardedVideo";
        } else if (DGAdPlatform.Unity == platform) {
            className = "com.melteno.tactic.owl.adapter.unity.UnityRewardedVideo";
        }

        return className;
    }

    public static DGAdRewardedVideoCustomEvent buildCustomEvent(DGAdPlatform platform) {
        String className = getClassName(platform);
        if (className != null) {
            try {
                Class customEventClass = Class.forName(className).asSubclass(DGAdRewardedVideoCustomEvent.class);
                Constructor customEventConstructor = customEventClass.getDeclaredConstructor();
                // Allows a non-public constructor. A failure anywhere in loading, casting or
                // creating is reported to DGAdHandler and yields null.
                customEventConstructor.setAccessible(true);
                return (DGAdRewardedVideoCustomEvent) customEventConstructor.newInstance();
            } catch (Exception e) {
                DGAdHandler.INSTANCE.onException(e);
            }
        }

        return null;
    }

    public static boolean isImplemented(String className) {
        // A cached entry, including a cached false, skips Class.forName entirely.
        if(sClassQuery.containsKey(className))
            return sClassQuery.get(className).booleanValue();
        boolean isImplemented = false;
        try {
            Class customEventClass = Class.forName(className).asSubclass(DGAdRewardedVideoCustomEvent.class);
            if(customEventClass != null) {
                isImplemented = true;
            }
        } catch (ClassNotFoundException e) {
            isImplemented = false;
        }

        sClassQuery.put(className, isImplemented);
        return isImplemented;
    }
}
