package config

/** In-app messaging and push settings of the sdk; the app uses the defaults. */
class Config private constructor() {
    /**
     * The builder takes no settings, so every Config it builds is the default one.
     */
    class Builder {
        fun build(): Config = Config()
    }
}
