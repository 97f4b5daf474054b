package app.lifecycle

import android.app.Activity

/** Sends a screen event for each tracked activity through the sdk's event sink. */
class ActivityTracker private constructor() {
    /**
     * The screen name is the activity's simple class name, so activities with the same simple name
     * report alike.
     */
    fun track(activity: Activity) {
        SdkManager.getDefault().getOrCreateHelper(activity.applicationContext).eventSink
            .send(mapOf("event" to "screen", "name" to activity.javaClass.simpleName))
    }

    companion object {
        @JvmStatic
        fun defaultTracker(): ActivityTracker = ActivityTracker()
    }
}
