package com.brararix.kmp.compose.diagonal

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.diagonal.DiagonalFactors
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/** Sensitivity of the aspect-ratio correction when no custom value is given. */
private const val DEFAULT_SENSITIVITY_K = 0.08f

/** Qualifier values are taken relative to this width in dp. */
private const val REFERENCE_QUALIFIER_DP = 300f

/**
 * The [type] dimension of [configuration] in dp: the shorter side for SMALL_WIDTH, else the height
 * or the width.
 */
fun getQualifierValue(type: DpQualifier, configuration: ScreenConfiguration): Float = when (type) {
    DpQualifier.SMALL_WIDTH -> min(configuration.screenWidthDp, configuration.screenHeightDp)
    DpQualifier.HEIGHT -> configuration.screenHeightDp
    DpQualifier.WIDTH -> configuration.screenWidthDp
}

/**
 * Diagonal scaling of [baseValue]. The size is the window's, or with [ignoreMultiWindows] the full
 * screen of the current metrics turned to the window's orientation. [inverter] swaps the qualifier
 * in its orientation; the result is baseValue * sqrt(q / 300 * DiagonalFactors.scale), with q the
 * qualifier's value. [applyAspectRatio] multiplies it by 1 + k * ln(ratio / (16 / 9)), ratio being
 * the long side over the short side (1 while a side is 0, as before the window is laid out) and k
 * [customSensitivityK] or [DEFAULT_SENSITIVITY_K] (0.08).
 */
fun calculateDiagonalDpCompose(
    baseValue: Float,
    configuration: ScreenConfiguration,
    qualifier: DpQualifier,
    inverter: Inverter,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?
): Float {
    val isLandscape = configuration.orientation == 2
    val size = if (ignoreMultiWindows) {
        val metrics = DimenCache.currentMetrics
        val long = max(metrics.screenWidthDp, metrics.screenHeightDp)
        val short = min(metrics.screenWidthDp, metrics.screenHeightDp)
        if (isLandscape) ScreenConfiguration(long, short, 2) else ScreenConfiguration(short, long, 1)
    } else configuration
    val q = getQualifierValue(invert(qualifier, inverter, configuration.orientation), size)
    val scaled = baseValue * sqrt(q / REFERENCE_QUALIFIER_DP * DiagonalFactors.scale)
    if (!applyAspectRatio) return scaled
    val short = min(size.screenWidthDp, size.screenHeightDp)
    val ratio = if (short > 0f) max(size.screenWidthDp, size.screenHeightDp) / short else 1f
    return scaled * (1f + (customSensitivityK ?: DEFAULT_SENSITIVITY_K) * ln(ratio / (16f / 9f)))
}

private fun invert(qualifier: DpQualifier, inverter: Inverter, orientation: Int): DpQualifier {
    // The qualifier replaced, the one used instead, and the orientation code it happens in.
    val (from, to, inOrientation) = when (inverter) {
        Inverter.DEFAULT -> return qualifier
        Inverter.SW_TO_PH -> Triple(DpQualifier.SMALL_WIDTH, DpQualifier.HEIGHT, 1)
        Inverter.SW_TO_LH -> Triple(DpQualifier.SMALL_WIDTH, DpQualifier.HEIGHT, 2)
        Inverter.SW_TO_PW -> Triple(DpQualifier.SMALL_WIDTH, DpQualifier.WIDTH, 1)
        Inverter.SW_TO_LW -> Triple(DpQualifier.SMALL_WIDTH, DpQualifier.WIDTH, 2)
        Inverter.PH_TO_LW -> Triple(DpQualifier.HEIGHT, DpQualifier.WIDTH, 2)
        Inverter.LH_TO_PW -> Triple(DpQualifier.HEIGHT, DpQualifier.WIDTH, 1)
        Inverter.PW_TO_LH -> Triple(DpQualifier.WIDTH, DpQualifier.HEIGHT, 2)
        Inverter.LW_TO_PH -> Triple(DpQualifier.WIDTH, DpQualifier.HEIGHT, 1)
    }
    return if (qualifier == from && orientation == inOrientation) to else qualifier
}
