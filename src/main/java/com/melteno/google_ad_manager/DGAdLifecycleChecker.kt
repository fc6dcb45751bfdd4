/*
 * Tracks whether the app is in the foreground by counting activities that have been started but
 * not yet stopped. registerActivityLifecycleCallbacks has to run before the count means anything.
 * The listener set through setAppBackgroundListener is told when the count rises from zero and
 * when it falls back to zero or below, and a toast is shown at each change. Only one listener is
 * held, so setting another replaces it.
 */
package com.melteno.google_ad_manager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.widget.Toast

@SuppressLint("StaticFieldLeak")
object DGAdLifecycleChecker {

    interface AppBackgroundListener {
        fun onAppForeground()
        fun onAppBackground()
    }

    /**
     * Activities that were already started before registration are not counted when they start.
     */
    private var activityCount = 0
    private var appBackgroundListener: AppBackgroundListener? = null

    fun registerActivityLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            override fun onActivityStarted(activity: Activity) {
                // When one activity opens another, the new one starts before the old one stops, so
                // the count stays above zero and no foreground or background event fires.
                if (activityCount == 0) {
                    Toast.makeText(application, "应用进入前台", Toast.LENGTH_SHORT).show()
                    appBackgroundListener?.onAppForeground()
                }
                activityCount++
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
                activityCount--
                if (activityCount <= 0) {
                    appBackgroundListener?.onAppBackground()
                    Toast.makeText(application, "应用进入后台", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
            }
        })
    }

    fun setAppBackgroundListener(appBackgroundListener: AppBackgroundListener) {
        this.appBackgroundListener = appBackgroundListener
    }
}
