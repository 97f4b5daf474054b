package app.token

/** Holds a token value. */
class AuthToken(private val value: String)
