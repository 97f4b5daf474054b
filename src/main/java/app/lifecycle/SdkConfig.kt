package app.lifecycle

import region.Region

/** What ActivityReporter.Builder was given: the workspace, its region, tracking and modules. */
class SdkConfig(
    val siteId: String,
    val apiKey: String,
    val region: Region,
    private val autoTrack: Boolean,
    val modules: List<Any>,
) {
    /** The options handed to the event handler. */
    val options: Map<String, Any?>
        get() = mapOf("siteId" to siteId, "apiKey" to apiKey, "region" to region.code, "autoTrack" to autoTrack)

    /**
     * Tracking is read here or through options, where the region is given by its code, such as
     * "us".
     */
    fun isAutoTrack(): Boolean = autoTrack
}
