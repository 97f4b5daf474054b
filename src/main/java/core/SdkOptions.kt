package core

/** Options the SdkManager is created with; eventHandler is configured on init when it is a ConfigurableHandler. */
class SdkOptions {
    /**
     * When this is left null, no handler is configured. ActivityReporter.Builder sets
     * CustomerIOServer.
     */
    var eventHandler: Any? = null
}
