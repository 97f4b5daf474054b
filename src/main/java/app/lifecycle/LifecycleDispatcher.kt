package app.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import callback.LifecycleCallback

/** Forwards activity lifecycle events to the callbacks registered for them. */
class LifecycleDispatcher(
    private val sdkConfig: SdkConfig,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Built only on the first tracked start; SYNCHRONIZED lazy means concurrent first calls still
     * create exactly one tracker.
     */
    private val tracker: ActivityTracker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityTracker.defaultTracker() }

    /**
     * Not synchronized, so callbacks should be added on the thread that receives lifecycle events.
     */
    private val callbackMap: MutableMap<Lifecycle.Event, MutableList<LifecycleCallback>> = mutableMapOf()

    /** Registers callback in callback map. */
    fun addCallback(callback: LifecycleCallback) {
        // A callback listing several events is stored once under each, and adding it twice stores
        // it twice.
        callback.events().forEach { event ->
            callbackMap.getOrPut(event) { mutableListOf() }.add(callback)
        }
    }

    // Callbacks registered for ON_ANY receive every dispatched event.
    private fun dispatchEvent(event: Lifecycle.Event, activity: Activity, state: Bundle?) {
        // An event with no registrations yields an empty list, so dispatch does nothing.
        val eventCallbacks = callbackMap[event].orEmpty()
        // A callback registered for both this event and ON_ANY is invoked twice.
        val anyCallbacks = callbackMap[Lifecycle.Event.ON_ANY].orEmpty()
        (eventCallbacks + anyCallbacks).forEach { callback ->
            callback.onEvent(event, activity, state)
        }
    }

    /** Dispatches ON_START and tracks the activity when auto tracking is enabled. */
    override fun onActivityStarted(activity: Activity) {
        // Callbacks run before tracking, so they observe the activity before the tracker does.
        dispatchEvent(Lifecycle.Event.ON_START, activity, null)
        if (sdkConfig.isAutoTrack()) {
            tracker.track(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        dispatchEvent(Lifecycle.Event.ON_CREATE, activity, savedInstanceState)
    }

    override fun onActivityStopped(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_STOP, activity, null)
    }

    override fun onActivityResumed(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_RESUME, activity, null)
    }

    /**
     * No event is dispatched for state saving.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        // no-op
    }

    override fun onActivityPaused(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_PAUSE, activity, null)
    }

    override fun onActivityDestroyed(activity: Activity) {
        dispatchEvent(Lifecycle.Event.ON_DESTROY, activity, null)
    }
}
