package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.layoutRememberStamp
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.spRememberStamp

// Turns a number into a diagonal sp-based pixel value, using a cached result.
@Composable
fun Number.toDynamicDiagonalPx(
    qualifier: DpQualifier,
    fontScale: Boolean,
    inverter: Inverter? = Inverter.DEFAULT,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): Float {
    val configuration = currentScreenConfiguration()
    val androidContext = localBraraRixContext()

    val density = LocalDensity.current
    // The fontScale flag reaches the key only through valueType, so scaled and unscaled results
    // for the same number are cached as separate entries.
    val cacheKey =
        DimenCache.buildKey(
            value = toFloat(),
            // 2 is the landscape orientation value
            isLandscape = configuration.orientation == 2,
            ignoreMultiWindows = ignoreMultiWindows,
            calcType = DimenCache.CalcType.DIAGONAL,
            qualifier = qualifier,
            inverter = inverter,
            applyAspectRatio = applyAspectRatio,
            valueType = if (fontScale) DimenCache.ValueType.SP_PX_WITH_SCALE else DimenCache.ValueType.SP_PX_NO_SCALE,
            customK = customSensitivityK
        )

    // The stamp combines the configuration's layout stamp with the current density. Density is not
    // part of the cache key, so this stamp is what ties the result to density as well.
    val stamp = spRememberStamp(layoutRememberStamp(configuration), density)
    return rememberDiagonalSpPx(
        cacheKey = cacheKey,
        stamp = stamp,
        androidContext = androidContext,
        density = density,
        value = toFloat(),
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter,
        fontScale = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}
