package device

/** Module that adds the device (its push token) to the reporter's profile. */
class DeviceModule
