package com.brararix.kmp.diagonal

import com.brararix.kmp.core.DimenCache

/**
 * Diagonal scale factor taken from the current cached screen metrics.
 */
object DiagonalFactors {
    /**
     * Read on every access rather than stored once at object initialization.
     */
    val scale: Float get() = DimenCache.currentMetrics.diagonalScale
}
