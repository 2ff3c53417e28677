/*
 * Activity tracker registered as lifecycle callbacks. Created activities are appended and
 * destroyed ones removed, so the last entry is the newest live activity. The finish methods drop
 * activities from the list before calling finish, and the later destroy callback then finds
 * nothing to remove.
 */
package com.torsavik.comment.ext.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The open activities, in the order they were created; fed by activity lifecycle callbacks. */
object KtxActivityManger : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    val currentActivity: Activity?
        get() = activities.lastOrNull()

    internal fun register(application: Application) {
        activities.clear()
        // Unregistering first leaves a single registration even if register runs twice.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    fun finishCurrentActivity() {
        activities.removeLastOrNull()?.finish()
    }

    fun finishActivity(clazz: Class<*>) {
        // Matches the exact runtime class only, not subclasses.
        activities.filter { it.javaClass == clazz }.forEach {
            activities.remove(it)
            it.finish()
        }
    }

    fun finishAllActivity() {
        // Copied before clearing so every tracked activity is still finished.
        val all = activities.toList()
        activities.clear()
        all.forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
