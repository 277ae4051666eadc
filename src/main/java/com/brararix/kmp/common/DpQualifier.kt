package com.brararix.kmp.common

/**
 * The screen dimension a value is scaled against: the smallest width, the height or the width,
 * all in dp.
 */
enum class DpQualifier { SMALL_WIDTH, HEIGHT, WIDTH }
