/*
 * Counts start, stop, resume and pause callbacks across all activities of the application and
 * compares each pair to tell whether some activity is visible or in the foreground. The pairs only
 * balance if this is registered before the first activity starts.
 */
package com.obsalor.nurse.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

// 统计 Activity 生命周期事件，用于判断应用是否可见或处于前台
class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Counters only grow and are never reset; only the difference within each pair matters.
     */
    var paused = 0
    var resumed = 0
    var stopped = 0
    var started = 0

    override fun onActivityPaused(activity: Activity) {
        paused++
        Log.e("LIFE_cycle", "onActivityPaused")
    }

    override fun onActivityStarted(activity: Activity) {
        started++
        Log.e("LIFE_cycle", "onActivityStarted")
    }

    override fun onActivityDestroyed(activity: Activity) {
        Log.e("LIFE_cycle", "onActivityDestroyed")
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Log.e("LIFE_cycle", "onActivitySaveInstanceState")
    }

    override fun onActivityStopped(activity: Activity) {
        stopped++
        Log.e("LIFE_cycle", "onActivityStopped")
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.e("LIFE_cycle", "onActivityCreated")
    }

    override fun onActivityResumed(activity: Activity) {
        resumed++
        Log.e("LIFE_cycle", "onActivityResumed")
    }

    fun isApplicationVisible(): Boolean {
        Log.e("LIFE_cycle", "isApplicationVisible")
        // E.g. A started, B started, A stopped gives 2 > 1, so an activity is still visible.
        return started > stopped
    }

    fun isApplicationInForeground(): Boolean {
        Log.e("LIFE_cycle", "isApplicationInForeground")
        return resumed > paused
    }
}
