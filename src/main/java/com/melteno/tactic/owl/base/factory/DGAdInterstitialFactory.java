/*
 * Picks the interstitial adapter class for a platform, builds it by reflection and checks whether
 * it is present, caching each answer by name. Two platforms can be switched off at run time. When
 * the debugger setting is on and the matching flag in the debug settings is true, no class name is
 * returned.
 */
package com.melteno.tactic.owl.base.factory;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.model.DataTransferStation;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.event.DGAdInterstitialCustomEvent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdInterstitialFactory {
    /**
     * Static per-name cache of presence checks, never cleared here. A name found missing is
     * reported missing on every later call without another lookup.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap();

    public static String getClassName(DGAdPlatform platform) {
        String className = null;
        if (DGAdPlatform.Facebook == platform) {
            // The flag defaults to false, so with the debugger on but no flag set the channel
            // stays on. Returning the still-null name makes buildCustomEvent return null and
            // isAdSupported false.
            if (DataTransferStation.getSettings().isDebuggerEnabled() && DataTransferStation.INSTANCE.getDebugSettings().optBoolean("isCloseFacebookChannel", false)) {
                return className;
            }
            className = "com.melteno.tactic.owl.adapter.facebook.FacebookInterstitial";
        } else if (DGAdPlatform.Admob == platform) {
            if (DataTransferStation.getSettings().isDebuggerEnabled() && DataTransferStation.INSTANCE.getDebugSettings().optBoolean("isCloseAdmobChannel", false)) {
                return className;
            }
            className = "com.melteno.tactic.owl.adapter.google.GooglePlayServicesInterstitial";
        } else if (DGAdPlatform.Unity == platform) {
            className = "com.melteno.tactic.owl.adapter.unity.UnityInterstitial";
        }

        return className;
    }

    public static DGAdInterstitialCustomEvent buildCustomEvent(DGAdPlatform platform) {
        String className = getClassName(platform);
        if (className != null) {
            try {
                Class customEventClass = Class.forName(className).asSubclass(DGAdInterstitialCustomEvent.class);
                Constructor customEventConstructor = customEventClass.getDeclaredConstructor();
                // Permits a non-public no-argument constructor. Any exception during lookup or
                // construction is sent to DGAdHandler, and null is returned.
                customEventConstructor.setAccessible(true);
                return (DGAdInterstitialCustomEvent) customEventConstructor.newInstance();
            } catch (Exception e) {
                DGAdHandler.INSTANCE.onException(e);
            }
        }

        return null;
    }

    public static boolean isImplemented(String className) {
        if(sClassQuery.containsKey(className))
            return sClassQuery.get(className).booleanValue();
        boolean isImplemented = false;
        try {
            Class customEventClass = Class.forName(className).asSubclass(DGAdInterstitialCustomEvent.class);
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
