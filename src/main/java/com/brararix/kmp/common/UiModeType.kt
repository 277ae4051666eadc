package com.brararix.kmp.common

/**
 * The UI mode types a device reports, as in Android's configuration; [NORMAL] is the default.
 */
enum class UiModeType { NORMAL, DESK, CAR, TELEVISION, APPLIANCE, WATCH, VR_HEADSET }
