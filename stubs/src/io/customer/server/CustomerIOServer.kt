// Stand-in for the Customer.io server (not rebuilt here): the end of the analytics sdk's event sink.
// It keeps the options it was configured with and every event it receives, in order, for a run or a test to read.
package io.customer.server

import handler.ConfigurableHandler
import java.util.Collections

object CustomerIOServer : ConfigurableHandler {
    @JvmStatic
    var options: Map<String, Any?> = emptyMap()
        private set

    @JvmStatic
    val events: MutableList<Any> = Collections.synchronizedList(mutableListOf())

    override fun configure(options: Map<String, Any?>) {
        this.options = options
    }

    @JvmStatic
    fun receive(event: Any) {
        events.add(event)
    }
}
