package com.brararix.kmp.common

/**
 * Which qualifier is used instead of the given one in a single orientation. The prefix names the
 * qualifier that is replaced (SW smallest width, H height, W width) and the suffix the one used
 * instead, with P for portrait and L for landscape: [SW_TO_PH] uses the height in portrait where
 * the smallest width was asked for, [PH_TO_LW] the width in landscape where the height was asked
 * for. [DEFAULT] changes nothing.
 */
enum class Inverter { DEFAULT, SW_TO_PH, SW_TO_LH, SW_TO_PW, SW_TO_LW, PH_TO_LW, LH_TO_PW, PW_TO_LH, LW_TO_PH }
