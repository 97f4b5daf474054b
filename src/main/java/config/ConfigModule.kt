package config

/** Module that adds a Config to the reporter. */
class ConfigModule(val config: Config)
