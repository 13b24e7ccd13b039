// Stand-in for the host engine: the application base class. Not the real host.
package io.dcloud.uniappxv

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.dcloud.uts.UTSAndroid

/** Gives the runtime the app context and keeps the activity in front as the current one. */
open class UniApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        UTSAndroid.setAppContext(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is UniAppActivity) UTSAndroid.setUniActivity(activity)
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                if (activity is UniAppActivity) UTSAndroid.setUniActivity(activity)
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                if (UTSAndroid.getUniActivity() === activity) UTSAndroid.setUniActivity(null)
            }
        })
    }
}
