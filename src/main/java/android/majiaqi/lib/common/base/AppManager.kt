/*
 * Keeps the app's open activities, in the order they were created. It learns them as the
 * Application's ActivityLifecycleCallbacks: registerActivityLifecycleCallbacks(AppManager).
 */
package android.majiaqi.lib.common.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

object AppManager : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    /** The activity created last and not yet destroyed. */
    fun currentActivity(): Activity = activities.last()

    fun finishAllActivity() {
        activities.toList().forEach { it.finish() }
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
