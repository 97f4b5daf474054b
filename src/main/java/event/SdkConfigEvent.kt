package event

import app.lifecycle.SdkConfig

/** Sent through the event sink once the sdk is configured. */
data class SdkConfigEvent(val config: SdkConfig)
