/*
 * Maps an ad platform to a banner adapter class name, creates that adapter by reflection through
 * its no-argument constructor, and checks whether the class is present, caching each answer. A
 * platform without a mapping yields a null name, so buildCustomEvent returns null for it.
 */
package com.melteno.tactic.owl.base.factory;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.event.DGAdBannerCustomEvent;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class DGAdBannerFactory {
    /**
     * Static cache of presence checks keyed by class name. Nothing here clears it, so the first
     * answer for a name is reused for all later calls.
     */
    private static HashMap<String, Boolean> sClassQuery = new HashMap();

    public static String getClassName(DGAdPlatform platform) {
        String className = null;
        if (DGAdPlatform.Facebook == platform) {
            className = "com.melteno.tactic.owl.adapter.facebook.FacebookBanner";
        } else if (DGAdPlatform.Admob == platform) {
            className = "com.melteno.tactic.owl.adapter.google.GooglePlayServicesBanner";
        } else if (DGAdPlatform.Amazon == platform) {
            className = "com.melteno.tactic.owl.adapter.self.AmazonBanner";
        }

        return className;
    }

    public static DGAdBannerCustomEvent buildCustomEvent(DGAdPlatform platform) {
        String className = getClassName(platform);
        if (className != null) {
            try {
                Class customEventClass = Class.forName(className).asSubclass(DGAdBannerCustomEvent.class);
                Constructor customEventConstructor = customEventClass.getDeclaredConstructor();
                // Allows a non-public constructor to be used. Any exception from loading, casting
                // or constructing goes to DGAdHandler and turns into a null return.
                customEventConstructor.setAccessible(true);
                return (DGAdBannerCustomEvent) customEventConstructor.newInstance();
            } catch (Exception e) {
                DGAdHandler.INSTANCE.onException(e);
            }
        }

        return null;
    }

    public static boolean isImplemented(String className) {
        if(sClassQuery.containsKey(className))
            return sClassQuery.get(className).booleanValue();
        // An absent class is stored as false, so later calls for that name return false without
        // trying to load it again.
        boolean isImplemented = false;
        try {
            Class customEventClass = Class.forName(className).asSubclass(DGAdBannerCustomEvent.class);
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
