package core

import android.content.Context
import io.customer.server.CustomerIOServer

/** Holds the sdk's shared components; eventSink carries every event to the Customer.io server. */
class ComponentHub(@Suppress("UNUSED_PARAMETER") context: Context) {
    /**
     * Each hub has one sink. Events sent through it reach CustomerIOServer.receive in call order.
     */
    val eventSink: EventSink = EventSink()

    /** Hands each event on, in order, to the server (a stand-in here: stubs/). */
    class EventSink {
        fun send(event: Any) {
            CustomerIOServer.receive(event)
        }
    }
}
