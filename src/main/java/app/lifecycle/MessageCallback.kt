/*
 * Declares a single-method functional interface, so a Kotlin lambda can serve as the message
 * handler.
 */
package app.lifecycle

fun interface MessageCallback {
    fun onMessage(message: String)
}
