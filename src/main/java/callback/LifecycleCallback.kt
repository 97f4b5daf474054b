package callback

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle

/** Receives the activity lifecycle events it lists from LifecycleDispatcher. */
interface LifecycleCallback {
    /**
     * onEvent receives only the events this list names.
     */
    fun events(): List<Lifecycle.Event>

    /**
     * state is nullable, so onEvent must handle a missing bundle.
     */
    fun onEvent(event: Lifecycle.Event, activity: Activity, state: Bundle?)
}
