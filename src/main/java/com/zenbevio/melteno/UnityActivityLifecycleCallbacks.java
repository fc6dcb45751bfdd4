package com.zenbevio.melteno;

import com.melteno.common.ActivityLifecycleCallbacks;

/**
 * Activity lifecycle callbacks with empty bodies: subclasses override the ones they need.
 */
public abstract class UnityActivityLifecycleCallbacks extends ActivityLifecycleCallbacks {
}
