package com.brararix.kmp.common

/**
 * Screen orientation a rule applies in; [DEFAULT] applies in any orientation.
 */
enum class Orientation { DEFAULT, PORTRAIT, LANDSCAPE }
