package com.brararix.kmp.core

import kotlin.math.sqrt

/**
 * Full screen size in dp. [diagonalScale] is its diagonal over the diagonal of a 360 by 640 dp
 * reference screen.
 */
class ScreenMetrics(val screenWidthDp: Float, val screenHeightDp: Float) {
    val diagonalScale: Float =
        sqrt(screenWidthDp * screenWidthDp + screenHeightDp * screenHeightDp) / sqrt(360f * 360f + 640f * 640f)
}

/**
 * The metrics the diagonal math reads while a value is computed, per thread; null outside a
 * computation.
 */
object MetricsScopeHolder {
    private val local = ThreadLocal<ScreenMetrics?>()

    var current: ScreenMetrics?
        get() = local.get()
        set(value) = local.set(value)
}
