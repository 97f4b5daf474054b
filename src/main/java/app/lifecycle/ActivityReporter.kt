/*
 * Sets up the sdk once, then reports the app's profile and device token through its event sink.
 * Builder gathers the site id, api key, region (US unless set), tracking flag (off unless set) and
 * modules into an SdkConfig. It inits the SdkManager with CustomerIOServer as event handler, adds
 * a LifecycleDispatcher only when tracking is on, and keeps the new reporter for getInstance. Each
 * reporter call stores its state, then sends a map keyed by "event" through the helper that
 * SdkManager.getDefault() gives for the application.
 */
package app.lifecycle

import android.app.Application
import core.SdkOptions
import io.customer.server.CustomerIOServer
import region.Region

/** The app's Customer.io reporter: keeps the profile and the device token, and sends their events. */
class ActivityReporter private constructor(private val application: Application) {
    var identifier: String? = null
        private set
    var deviceToken: String? = null
        private set

    fun identify(identifier: String) {
        this.identifier = identifier
        send(mapOf("event" to "identify", "identifier" to identifier))
    }

    fun registerDeviceToken(token: String) {
        deviceToken = token
        // identifier is still null here until identify() has run, so a token registered first is
        // sent with no profile.
        send(mapOf("event" to "registerDeviceToken", "identifier" to identifier, "token" to token))
    }

    fun clearIdentify() {
        // The event is sent before the identifier is cleared, so it still names the profile being
        // left; deviceToken is kept.
        send(mapOf("event" to "clearIdentify", "identifier" to identifier))
        identifier = null
    }

    private fun send(event: Map<String, Any?>) {
        SdkManager.getDefault().getOrCreateHelper(application).eventSink.send(event)
    }

    class Builder(private val siteId: String, private val apiKey: String, private val application: Application) {
        private val modules = mutableListOf<Any>()
        private var region: Region = Region.US
        private var trackingEnabled = false

        fun addModule(module: Any): Builder = apply { modules.add(module) }

        fun setRegion(region: Region): Builder = apply { this.region = region }

        fun setTrackingEnabled(enabled: Boolean): Builder = apply { trackingEnabled = enabled }

        fun build(): ActivityReporter {
            // toList() copies the modules, so addModule calls made after build() don't reach this
            // config.
            val config = SdkConfig(siteId, apiKey, region, trackingEnabled, modules.toList())
            SdkManager.getOrCreate(SdkOptions().apply { eventHandler = CustomerIOServer }).init(config, application)
            if (trackingEnabled) {
                application.registerActivityLifecycleCallbacks(LifecycleDispatcher(config))
            }
            // Each build() replaces the reporter that getInstance returns.
            return ActivityReporter(application).also { instance = it }
        }
    }

    companion object {
        private var instance: ActivityReporter? = null

        /** The reporter that build() made last; it throws before any was built. */
        @JvmStatic
        fun getInstance(): ActivityReporter = checkNotNull(instance) { "ActivityReporter.Builder.build() has not run" }
    }
}
