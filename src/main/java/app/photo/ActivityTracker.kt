/*
 * Tracks activities through lifecycle callbacks on one shared instance that init registers. It
 * counts activities created but not yet destroyed, and records whether an activity is resumed.
 * Nothing is counted before init runs.
 */
package app.photo

import android.app.Activity
import android.app.Application
import android.os.Bundle

class ActivityTracker : Application.ActivityLifecycleCallbacks {

    var activityCount = 0
        private set
    private var application: Application? = null

    override fun onActivityResumed(activity: Activity) {
        isResumed = true
    }

    override fun onActivityPaused(activity: Activity) {
        isResumed = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityCount++
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityCount--
        if (activityCount < 0)
            activityCount = 0
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    companion object {


        val instance: ActivityTracker = ActivityTracker()
        /**
         * Kept in the companion so callers can read it without the instance.
         */
        var isResumed = false
            private set
        /**
         * Registers the shared tracker with the given application.
         */
        fun init(application: Application?) {
            // A null application leaves the tracker unregistered.
            if(application != null) {
                instance.application = application
                application.registerActivityLifecycleCallbacks(instance)
            }
        }
    }

}
