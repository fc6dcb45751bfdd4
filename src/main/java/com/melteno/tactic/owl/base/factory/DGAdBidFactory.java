/*
 * Maps an ad platform to a bidding adapter class and creates it by reflection. Only one platform
 * constant has a mapping. Any other platform gets null from getPlatformClassName and
 * buildCustomEvent, and false from isAdSupported.
 */
package com.melteno.tactic.owl.base.factory;

import com.melteno.googlead.common.model.DGAdPlatform;
import com.melteno.googlead.common.utils.DGAdHandler;
import com.melteno.tactic.owl.base.event.DGAdBidCustomEvent;

import java.lang.reflect.Constructor;

public class DGAdBidFactory {
    public static boolean isAdSupported(DGAdPlatform platform) {
        String platformClassName = getPlatformClassName(platform);
        if (platformClassName != null) {
            return isImplemented(platformClassName);
        }

        return false;
    }

    public static String getPlatformClassName(DGAdPlatform platform) {
        String className = null;

        if (DGAdPlatform.Facebook == platform) {
            className = "com.melteno.tactic.owl.bidding.facebook.FacebookEvent";
        }

        return className;
    }

    /**
     * Unlike the banner, interstitial and rewarded-video factories, this keeps no cache, so each
     * call asks the class loader again. A missing class yields false.
     */
    public static boolean isImplemented(String className) {
        boolean isImplemented = false;
        try {
            Class customEventClass = Class.forName(className).asSubclass(DGAdBidCustomEvent.class);
            if (customEventClass != null) {
                isImplemented = true;
            }
        } catch (ClassNotFoundException e) {
            isImplemented = false;
        }

        return isImplemented;
    }

    public static DGAdBidCustomEvent buildCustomEvent(DGAdPlatform platform) {
        String className = getPlatformClassName(platform);
        if (className != null) {
            try {
                Class customEventClass = Class.forName(className).asSubclass(DGAdBidCustomEvent.class);
                Constructor customEventConstructor = customEventClass.getDeclaredConstructor();
                // Lets a non-public no-argument constructor be called. Any exception from lookup
                // through construction is passed to DGAdHandler, and the method returns null.
                customEventConstructor.setAccessible(true);
                return (DGAdBidCustomEvent) customEventConstructor.newInstance();
            } catch (Exception e) {
                DGAdHandler.INSTANCE.onException(e);
            }
        }

        return null;
    }
}
