package region

/** Data center that receives the events. */
sealed class Region(val code: String) {
    /**
     * code is the lowercase value put into SdkConfig.options. US is the builder's default.
     */
    object US : Region("us")

    object EU : Region("eu")
}
