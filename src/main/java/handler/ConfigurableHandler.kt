package handler

/** An event handler that takes the sdk's options before events reach it. */
interface ConfigurableHandler {
    /**
     * options is the map SdkConfig.options builds: siteId, apiKey, the region code and autoTrack.
     */
    fun configure(options: Map<String, Any?>)
}
