package app.lifecycle

import android.content.Context
import core.ComponentHub
import core.SdkOptions
import event.SdkConfigEvent
import handler.ConfigurableHandler

/** Composition root that wires sdk services. */
class SdkManager private constructor(
    private val options: SdkOptions,
) {
    /**
     * Built lazily by getOrCreateHelper, so it stays null until init or that call.
     */
    private var cachedHub: ComponentHub? = null

    /** Applies the config to the event handler and forwards it to the component hub. */
    fun init(sdkConfig: SdkConfig, applicationContext: Context) {
        (options.eventHandler as? ConfigurableHandler)?.configure(
            sdkConfig.options,
        )
        // Creates the hub first, so the config event below always has a hub to reach.
        getOrCreateHelper(applicationContext)
        cachedHub?.eventSink?.send(SdkConfigEvent(sdkConfig))
    }

    /** Returns the component hub, creating it on first use. */
    fun getOrCreateHelper(applicationContext: Context): ComponentHub {
        // The check and assignment are not synchronized, so concurrent first calls may build two
        // hubs.
        return cachedHub ?: ComponentHub(applicationContext).also { cachedHub = it }
    }

    /** Returns the options this manager was created with. */
    fun getConfig(): SdkOptions = options

    companion object Factory {
        private var instance: SdkManager? = null

        /** Returns the shared manager, creating it with the given options on first use. */
        @Synchronized
        fun getOrCreate(options: SdkOptions?): SdkManager {
            // Options apply only on first creation; later calls return the existing instance and
            // ignore their argument.
            return instance ?: SdkManager(options ?: SdkOptions()).also {
                instance = it
            }
        }

        /**
         * Falls back to default options only if no instance exists yet.
         */
        fun getDefault(): SdkManager = getOrCreate(null)
    }
}
