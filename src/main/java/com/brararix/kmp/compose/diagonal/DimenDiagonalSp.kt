@file:Suppress("unused")

package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenCache.CacheEntry
import com.brararix.kmp.core.DimenCache.FastPartitionSlot
import com.brararix.kmp.core.LocalUiModeType
import com.brararix.kmp.core.MetricsScopeHolder
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.layoutRememberStamp
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.rememberDimenSp
import com.brararix.kmp.core.rememberDimenSpPx
import com.brararix.kmp.core.spRememberStamp
import kotlin.concurrent.atomics.ExperimentalAtomicApi
import kotlin.concurrent.atomics.fetchAndIncrement
import kotlin.jvm.JvmName

// RotationDiagonal
// Uses the rotated value only when the current orientation matches `orientation`;
// a null `orientation` never matches, so the base value is used.

/**
 * Converts a DP value to a dynamic diagonal SP, using [rotationValue] instead of the receiver
 * when the current screen orientation matches [orientation].
 *
 * When the orientation matches, [rotationValue] is resolved with [finalQualifierResolver];
 * otherwise the receiver is resolved with [DpQualifier.SMALL_WIDTH].
 *
 * @receiver Base value in dp, used when the orientation does not match.
 * @param rotationValue Value in dp used when the orientation matches.
 * @param finalQualifierResolver Qualifier used for [rotationValue] (default: [DpQualifier.SMALL_WIDTH]).
 * @param orientation Orientation in which [rotationValue] applies (default: [Orientation.LANDSCAPE]).
 * @param fontScale Whether the system font scale is taken into account.
 * @param ignoreMultiWindows Passed on to the multi-window handling of the conversion.
 * @param applyAspectRatio Passed on to the aspect-ratio handling of the conversion.
 * @param customSensitivityK Optional custom sensitivity for the conversion.
 * @return The SP value produced by [toDynamicDiagonalSp].
 */
@Composable
fun Number.dgsspRotate(
    rotationValue: Number,
    finalQualifierResolver: DpQualifier? = DpQualifier.SMALL_WIDTH,
    orientation: Orientation? = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val config = currentScreenConfiguration()
    // Configuration orientation: 2 = landscape, 1 = portrait
    val shouldUseRotated = when (orientation) {
        // Any configuration orientation other than 2 or 1 matches neither branch, so the receiver
        // and SMALL_WIDTH are used. This when is an expression over the nullable enum, so a new
        // Orientation constant stops compilation until it is handled here.
        Orientation.DEFAULT -> true
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT -> config.orientation == 1
        null -> false
    }

    // The value and the qualifier come from the same flag. The rotated value is never paired with
    // the base qualifier, and the receiver is never paired with finalQualifierResolver.
    val applyInToUse = if (shouldUseRotated) rotationValue else this
    // When rotated, a caller's null finalQualifierResolver falls back to SMALL_WIDTH, as in the
    // Mode variants.
    val applyQualifier =
        if (shouldUseRotated) finalQualifierResolver ?: DpQualifier.SMALL_WIDTH else DpQualifier.SMALL_WIDTH

    return applyInToUse.toDynamicDiagonalSp(
        qualifier = applyQualifier,
        fontScale = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}

/**
 * Converts a DP value to a dynamic diagonal SP, using [rotationValue] instead of the receiver
 * when the current screen orientation matches [orientation].
 *
 * When the orientation matches, [rotationValue] is resolved with [finalQualifierResolver];
 * otherwise the receiver is resolved with [DpQualifier.HEIGHT].
 *
 * @receiver Base value in dp, used when the orientation does not match.
 * @param rotationValue Value in dp used when the orientation matches.
 * @param finalQualifierResolver Qualifier used for [rotationValue] (default: [DpQualifier.HEIGHT]).
 * @param orientation Orientation in which [rotationValue] applies (default: [Orientation.LANDSCAPE]).
 * @param fontScale Whether the system font scale is taken into account.
 * @param ignoreMultiWindows Passed on to the multi-window handling of the conversion.
 * @param applyAspectRatio Passed on to the aspect-ratio handling of the conversion.
 * @param customSensitivityK Optional custom sensitivity for the conversion.
 * @return The SP value produced by [toDynamicDiagonalSp].
 */
@Composable
fun Number.dghspRotate(
    rotationValue: Number,
    finalQualifierResolver: DpQualifier? = DpQualifier.HEIGHT,
    orientation: Orientation? = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val config = currentScreenConfiguration()
    // Configuration orientation: 2 = landscape, 1 = portrait
    val shouldUseRotated = when (orientation) {
        // Orientation values other than 2 and 1 fall through to the receiver with HEIGHT.
        Orientation.DEFAULT -> true
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT -> config.orientation == 1
        null -> false
    }

    val applyInToUse = if (shouldUseRotated) rotationValue else this
    // As in dgsspRotate, a null finalQualifierResolver falls back to HEIGHT when rotated.
    val applyQualifier =
        if (shouldUseRotated) finalQualifierResolver ?: DpQualifier.HEIGHT else DpQualifier.HEIGHT

    return applyInToUse.toDynamicDiagonalSp(
        qualifier = applyQualifier,
        fontScale = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}

/**
 * Converts a DP value to a dynamic diagonal SP, using [rotationValue] instead of the receiver
 * when the current screen orientation matches [orientation].
 *
 * When the orientation matches, [rotationValue] is resolved with [finalQualifierResolver];
 * otherwise the receiver is resolved with [DpQualifier.WIDTH].
 *
 * @receiver Base value in dp, used when the orientation does not match.
 * @param rotationValue Value in dp used when the orientation matches.
 * @param finalQualifierResolver Qualifier used for [rotationValue] (default: [DpQualifier.WIDTH]).
 * @param orientation Orientation in which [rotationValue] applies (default: [Orientation.LANDSCAPE]).
 * @param fontScale Whether the system font scale is taken into account.
 * @param ignoreMultiWindows Passed on to the multi-window handling of the conversion.
 * @param applyAspectRatio Passed on to the aspect-ratio handling of the conversion.
 * @param customSensitivityK Optional custom sensitivity for the conversion.
 * @return The SP value produced by [toDynamicDiagonalSp].
 */
@Composable
fun Number.dgwspRotate(
    rotationValue: Number,
    finalQualifierResolver: DpQualifier? = DpQualifier.WIDTH,
    orientation: Orientation? = Orientation.LANDSCAPE,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    val config = currentScreenConfiguration()
    // Configuration orientation: 2 = landscape, 1 = portrait
    val shouldUseRotated = when (orientation) {
        // Orientation values other than 2 and 1 fall through to the receiver with WIDTH.
        Orientation.DEFAULT -> true
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT -> config.orientation == 1
        null -> false
    }

    val applyInToUse = if (shouldUseRotated) rotationValue else this
    // A null finalQualifierResolver falls back to WIDTH when rotated.
    val applyQualifier =
        if (shouldUseRotated) finalQualifierResolver ?: DpQualifier.WIDTH else DpQualifier.WIDTH

    return applyInToUse.toDynamicDiagonalSp(
        qualifier = applyQualifier,
        fontScale = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}

// UiModeType
// Uses the mode value only when the current UI mode equals `uiModeType`;
// a missing qualifier falls back to the function's base qualifier.

/**
 * Converts a DP value to a dynamic diagonal SP, using [modeValue] instead of the receiver
 * when the current UI mode equals [uiModeType].
 *
 * When the mode matches, [modeValue] is resolved with [finalQualifierResolver]
 * (or [DpQualifier.SMALL_WIDTH] if it is null); otherwise the receiver is resolved
 * with [DpQualifier.SMALL_WIDTH].
 *
 * @receiver Base value in dp, used when the UI mode does not match.
 * @param modeValue Value in dp used when the UI mode matches.
 * @param uiModeType UI mode in which [modeValue] applies.
 * @param finalQualifierResolver Optional qualifier used for [modeValue].
 * @param fontScale Whether the system font scale is taken into account.
 * @param ignoreMultiWindows Passed on to the multi-window handling of the conversion.
 * @param applyAspectRatio Passed on to the aspect-ratio handling of the conversion.
 * @param customSensitivityK Optional custom sensitivity for the conversion.
 * @return The SP value produced by [toDynamicDiagonalSp].
 */
@Composable
fun Number.dgsspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit {
    // Reading a CompositionLocal subscribes this call, so a newly provided UI mode recomposes it.
    // That can switch between modeValue and the receiver.
    val currentUiMode = LocalUiModeType.current
    // The match is exact equality against one UiModeType. No other mode selects modeValue.
    val shouldUseMode = (currentUiMode == uiModeType)

    val applyInToUse = if (shouldUseMode) modeValue else this
    val applyQualifier = if (shouldUseMode) {
        // The elvis fallback keeps the matched branch on SMALL_WIDTH when no qualifier is given.
        // With a null finalQualifierResolver, only the value differs between the two branches.
        finalQualifierResolver ?: DpQualifier.SMALL_WIDTH
    } else DpQualifier.SMALL_WIDTH

    return applyInToUse.toDynamicDiagonalSp(
        qualifier = applyQualifier,
        fontScale = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}

/**
 * Converts a DP value to a dynamic diagonal SP, using [modeValue] instead of the receiver
 * when the current UI mode equals [uiModeType].
 *
 * When the mode matches, [modeValue] is resolved with [finalQualifierResolver]
 * (or [DpQualifier.HEIGHT] if it is null); otherwise the receiver is resolved
 * with [DpQualifier.HEIGHT].
 *
 * @receiver Base value in dp, used when the UI mode does not match.
 * @param modeValue Value in dp used when the UI mode matches.
 * @param uiModeType UI mode in which [modeValue] applies.
 * @param finalQualifierResolver Optional qualifier used for [modeValue].
 * @param fontScale Whether the system font scale is taken into account.
 * @param ignoreMultiWindows Passed on to the multi-window handling of the conversion.
 * @param applyAspectRatio Passed on to the aspect-ratio handling of the conversion.
 * @param customSensitivityK Optional custom sensitivity for the conversion.
 * @return The SP value produced by [toDynamicDiagonalSp].
 */
@Composable
fun Number.dghspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null,
): TextUnit {
    val currentUiMode = LocalUiModeType.current
    // Exact equality only, so the receiver is used for every other mode.
    val shouldUseMode = (currentUiMode == uiModeType)

    val applyInToUse = if (shouldUseMode) modeValue else this
    val applyQualifier = if (shouldUseMode) {
        // The fallback keeps the matched branch on HEIGHT when no qualifier is given, matching the
        // non-matching branch's qualifier.
        finalQualifierResolver ?: DpQualifier.HEIGHT
    } else DpQualifier.HEIGHT

    return applyInToUse.toDynamicDiagonalSp(
        qualifier = applyQualifier,
        fontScale = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}

// Uses [modeValue] when the current UI mode equals [uiModeType]; otherwise scales this value with the width qualifier.
@Composable
fun Number.dgwspMode(
    modeValue: Number,
    uiModeType: UiModeType,
    finalQualifierResolver: DpQualifier? = null,
    fontScale: Boolean = true,
    ignoreMultiWindows: Boolean = false,
    applyAspectRatio: Boolean = false,
    customSensitivityK: Float? = null
): TextUnit {
    // Reading the CompositionLocal here means a change of UI mode recomposes callers, which then
    // take the other branch.
    val currentUiModeType = LocalUiModeType.current
    if (currentUiModeType == uiModeType) {
        // finalQualifierResolver applies only in this branch; null falls back to WIDTH.
        val finalQualifier = finalQualifierResolver ?: DpQualifier.WIDTH
        // The matching branch converts modeValue, not the receiver.
        return modeValue.toDynamicDiagonalSp(
            qualifier = finalQualifier,
            fontScale = fontScale,
            customSensitivityK = customSensitivityK,
            ignoreMultiWindows = ignoreMultiWindows,
            applyAspectRatio = applyAspectRatio
        )
    }
    // Otherwise the receiver is always scaled against WIDTH, whatever finalQualifierResolver
    // holds.
    return this.toDynamicDiagonalSp(
        qualifier = DpQualifier.WIDTH,
        fontScale = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}

// Wrappers convenientes

val Number.dgssp: TextUnit
    /**
     * Every getter below scales against SMALL_WIDTH rather than WIDTH and leaves options it does
     * not pass at the conversion's defaults.
     */
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true
    )

val Number.dgsspa: TextUnit
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        applyAspectRatio = true
    )

val Number.dgsspi: TextUnit
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        ignoreMultiWindows = true
    )

val Number.dgsspia: TextUnit
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        ignoreMultiWindows = true,
        applyAspectRatio = true
    )

/**
 * These call toDynamicDiagonalPx and return a Float instead of a TextUnit.
 */
val Number.dgsspPx: Float
    @Composable get() = this.toDynamicDiagonalPx(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true
    )

val Number.dgsspPxa: Float
    @Composable get() = this.toDynamicDiagonalPx(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        applyAspectRatio = true
    )

val Number.dgsspPxi: Float
    @Composable get() = this.toDynamicDiagonalPx(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        ignoreMultiWindows = true
    )

val Number.dgsspPxia: Float
    @Composable get() = this.toDynamicDiagonalPx(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        ignoreMultiWindows = true,
        applyAspectRatio = true
    )

/**
 * From here on fontScale is false; the other flags follow the same pattern as the getters above.
 */
val Number.dgsem: TextUnit
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false
    )

val Number.dgsema: TextUnit
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false,
        applyAspectRatio = true
    )

val Number.dgsemi: TextUnit
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false,
        ignoreMultiWindows = true
    )

val Number.dgsemia: TextUnit
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false,
        ignoreMultiWindows = true,
        applyAspectRatio = true
    )

val Number.dgsemPx: Float
    @Composable get() = this.toDynamicDiagonalPx(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false
    )

val Number.dgsemPxa: Float
    @Composable get() = this.toDynamicDiagonalPx(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false,
        applyAspectRatio = true
    )

val Number.dgsemPxi: Float
    @Composable get() = this.toDynamicDiagonalPx(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false,
        ignoreMultiWindows = true
    )

// region: Small-width Px and SW_TO_PH Extensions
/** Diagonal-scales this Number to pixels on the smallest width, without an inverter, with ignoreMultiWindows and applyAspectRatio. */
val Number.dgsemPxia
    /**
     * Unlike every other getter here, this one passes fontScale = false and no inverter. Copying
     * it as a template for the inverted variants would silently drop scaling.
     */
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = false, ignoreMultiWindows = true, applyAspectRatio = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_PH]. */
val Number.dgsspPh
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_PH], with applyAspectRatio. */
val Number.dgsspPha
    /**
     * Name suffixes map one-to-one onto flags: "a" adds applyAspectRatio = true, "i" adds ignoreMultiWindows
     * = true, and "ia" sets both. Keep that mapping when adding variants.
     */
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH, applyAspectRatio = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_PH], with ignoreMultiWindows. */
val Number.dgsspPhi
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_PH], with ignoreMultiWindows and applyAspectRatio. */
val Number.dgsspPhia
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_PH]. */
val Number.dgsspPxPh
    /**
     * "Px" in the name switches the call from toDynamicDiagonalSp to toDynamicDiagonalPx. All
     * other arguments match the sp getter with the same suffix.
     */
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_PH], with applyAspectRatio. */
val Number.dgsspPxaPh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH, applyAspectRatio = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_PH], with ignoreMultiWindows. */
val Number.dgsspPxiPh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_PH], with ignoreMultiWindows and applyAspectRatio. */
val Number.dgsspPxiaPh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)
// endregion

// region: Small-width SW_TO_LH Extensions
/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_LH]. */
val Number.dgsspLh
    /**
     * This region mirrors the SW_TO_PH region entry for entry, with only the inverter changed. A
     * flag change made to one getter should be made to its counterpart as well.
     */
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_LH], with applyAspectRatio. */
val Number.dgsspLha
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH, applyAspectRatio = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_LH], with ignoreMultiWindows. */
val Number.dgsspLhi
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_LH], with ignoreMultiWindows and applyAspectRatio. */
val Number.dgsspLhia
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_LH]. */
val Number.dgsspPxLh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_LH], with applyAspectRatio. */
val Number.dgsspPxaLh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH, applyAspectRatio = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_LH], with ignoreMultiWindows. */
val Number.dgsspPxiLh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_LH], with ignoreMultiWindows and applyAspectRatio. */
val Number.dgsspPxiaLh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)
// endregion

// Composable diagonal-dimension properties on Number, each delegating to the shared conversion helpers.

val Number.dgsspPw: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW)

/**
 * A trailing "a" passes applyAspectRatio = true; the same name without it leaves that argument at its default.
 */
val Number.dgsspPwa: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW, applyAspectRatio = true)

/**
 * An "i" passes ignoreMultiWindows = true, and "ia" sets both flags.
 */
val Number.dgsspPwi: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true)

val Number.dgsspPwia: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Px variants call toDynamicDiagonalPx and return Float, while the sp variants return TextUnit.
 */
val Number.dgsspPxPw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW)

val Number.dgsspPxaPw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW, applyAspectRatio = true)

val Number.dgsspPxiPw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true)

val Number.dgsspPxiaPw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * The Lw group mirrors the Pw group but passes Inverter.SW_TO_LW.
 */
val Number.dgsspLw: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW)

val Number.dgsspLwa: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW, applyAspectRatio = true)

val Number.dgsspLwi: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true)

val Number.dgsspLwia: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

val Number.dgsspPxLw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW)

val Number.dgsspPxaLw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW, applyAspectRatio = true)

val Number.dgsspPxiLw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true)

val Number.dgsspPxiaLw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, fontScale = true, inverter = Inverter.SW_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * This one uses DpQualifier.HEIGHT and passes no inverter, ignoreMultiWindows or applyAspectRatio, so those keep their defaults.
 */
val Number.dghsp: TextUnit
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, fontScale = true)

// Composable property getters that convert a Number into height-based diagonal
// dimensions, as sp/em values or as px.

val Number.dghspa @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, true, applyAspectRatio = true)
/**
 * Suffix rule for every group here: "i" sets ignoreMultiWindows, "a" sets applyAspectRatio, "ia"
 * sets both.
 */
val Number.dghspi @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, true, ignoreMultiWindows = true)
val Number.dghspia @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, true, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Px variants go through toDynamicDiagonalPx with the same arguments and suffix rule.
 */
val Number.dghspPx @Composable get() = this.toDynamicDiagonalPx(DpQualifier.HEIGHT, true)
val Number.dghspPxa @Composable get() = this.toDynamicDiagonalPx(DpQualifier.HEIGHT, true, applyAspectRatio = true)
val Number.dghspPxi @Composable get() = this.toDynamicDiagonalPx(DpQualifier.HEIGHT, true, ignoreMultiWindows = true)
val Number.dghspPxia @Composable get() = this.toDynamicDiagonalPx(DpQualifier.HEIGHT, true, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * The em group differs from the sp group only by passing false as the second argument, so changes
 * to one group should be mirrored in the other.
 */
val Number.dghem @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, false)
val Number.dghema @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, false, applyAspectRatio = true)
val Number.dghemi @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, false, ignoreMultiWindows = true)
val Number.dghemia @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, false, ignoreMultiWindows = true, applyAspectRatio = true)

val Number.dghemPx @Composable get() = this.toDynamicDiagonalPx(DpQualifier.HEIGHT, false)
val Number.dghemPxa @Composable get() = this.toDynamicDiagonalPx(DpQualifier.HEIGHT, false, applyAspectRatio = true)
val Number.dghemPxi @Composable get() = this.toDynamicDiagonalPx(DpQualifier.HEIGHT, false, ignoreMultiWindows = true)
val Number.dghemPxia @Composable get() = this.toDynamicDiagonalPx(DpQualifier.HEIGHT, false, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * The Lw variants pass Inverter.PH_TO_LW as the third positional argument, so it must stay in that
 * slot; the second argument stays true, as in the sp group.
 */
val Number.dghspLw @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW)
val Number.dghspLwa @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, applyAspectRatio = true)
val Number.dghspLwi @Composable get() = this.toDynamicDiagonalSp(DpQualifier.HEIGHT, true, Inverter.PH_TO_LW, ignoreMultiWindows = true)

// Height-based and width-based diagonal extension properties that convert a Number into dynamic
// sp and px values. They build on these members of the package:
//   fun Number.toDynamicDiagonalPx(qualifier: DpQualifier, ...): Float
//   fun Number.toDynamicDiagonalSp(qualifier: DpQualifier, ...): TextUnit
@get:Composable
@get:JvmName("getDghspLwia")
inline val Number.dghspLwia: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * A "Px" in the name routes to toDynamicDiagonalPx and yields a Float pixel value instead of a
 * TextUnit. Flags left out fall back to their defaults.
 */
@get:Composable
@get:JvmName("getDghspPxLw")
inline val Number.dghspPxLw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW)

/**
 * A trailing "a" adds applyAspectRatio = true.
 */
@get:Composable
@get:JvmName("getDghspPxaLw")
inline val Number.dghspPxaLw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW, applyAspectRatio = true)

/**
 * A trailing "i" adds ignoreMultiWindows = true; "ia" sets both flags.
 */
@get:Composable
@get:JvmName("getDghspPxiLw")
inline val Number.dghspPxiLw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true)

@get:Composable
@get:JvmName("getDghspPxiaLw")
inline val Number.dghspPxiaLw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * A "Pw" suffix swaps the inverter to Inverter.LH_TO_PW; "Lw" uses PH_TO_LW. The flag letters keep
 * the same meaning across both families.
 */
@get:Composable
@get:JvmName("getDghspPw")
inline val Number.dghspPw: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW)

@get:Composable
@get:JvmName("getDghspPwa")
inline val Number.dghspPwa: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW, applyAspectRatio = true)

@get:Composable
@get:JvmName("getDghspPwi")
inline val Number.dghspPwi: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true)

@get:Composable
@get:JvmName("getDghspPwia")
inline val Number.dghspPwia: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

@get:Composable
@get:JvmName("getDghspPxPw")
inline val Number.dghspPxPw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW)

@get:Composable
@get:JvmName("getDghspPxaPw")
inline val Number.dghspPxaPw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW, applyAspectRatio = true)

@get:Composable
@get:JvmName("getDghspPxiPw")
inline val Number.dghspPxiPw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true)

@get:Composable
@get:JvmName("getDghspPxiaPw")
inline val Number.dghspPxiaPw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, fontScale = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true, applyAspectRatio = true)

@get:Composable
@get:JvmName("getDgwsp")
inline val Number.dgwsp: TextUnit get() = toDynamicDiagonalSp(DpQualifier.WIDTH, fontScale = true)

@get:Composable
@get:JvmName("getDgwspa")
inline val Number.dgwspa: TextUnit get() = toDynamicDiagonalSp(DpQualifier.WIDTH, fontScale = true, applyAspectRatio = true)

@get:Composable
@get:JvmName("getDgwspi")
inline val Number.dgwspi: TextUnit get() = toDynamicDiagonalSp(DpQualifier.WIDTH, fontScale = true, ignoreMultiWindows = true)

@get:Composable
@get:JvmName("getDgwspia")
inline val Number.dgwspia: TextUnit get() = toDynamicDiagonalSp(DpQualifier.WIDTH, fontScale = true, ignoreMultiWindows = true, applyAspectRatio = true)

@get:Composable
@get:JvmName("getDgwspPx")
inline val Number.dgwspPx: Float get() = toDynamicDiagonalPx(DpQualifier.WIDTH, fontScale = true)

    // Width-qualified diagonal sizes; "Px" variants return pixels, "Lh" variants apply Inverter.PW_TO_LH.
    val Number.dgwspPxa: Float
        /**
         * Suffix letters map to the last two arguments: "i" sets the fourth flag, "a" sets the
         * fifth, and "ia" sets both. Names without either letter pass false for both.
         */
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, null, false, true)
    val Number.dgwspPxi: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, null, true, false)
    val Number.dgwspPxia: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, null, true, true)
    /**
     * The em names differ from the sp names only by passing false as the second argument. The
     * qualifier, the null inverter and the suffix flags follow the same pattern.
     */
    val Number.dgwem: TextUnit
        @Composable get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, null, false, false)
    val Number.dgwema: TextUnit
        @Composable get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, null, false, true)
    val Number.dgwemi: TextUnit
        @Composable get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, null, true, false)
    val Number.dgwemia: TextUnit
        @Composable get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, null, true, true)
    val Number.dgwemPx: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, null, false, false)
    val Number.dgwemPxa: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, null, false, true)
    val Number.dgwemPxi: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, null, true, false)
    val Number.dgwemPxia: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, null, true, true)

    /**
     * Lh names pass Inverter.PW_TO_LH in place of null. Every other argument matches the sp name
     * with the same suffix.
     */
    val Number.dgwspLh: TextUnit
        @Composable get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, false, false)
    val Number.dgwspLha: TextUnit
        @Composable get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, false, true)
    val Number.dgwspLhi: TextUnit
        @Composable get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, true, false)
    val Number.dgwspLhia: TextUnit
        @Composable get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, true, true)
    val Number.dgwspPxLh: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, false, false)
    val Number.dgwspPxaLh: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, false, true)
    val Number.dgwspPxiLh: Float
        @Composable get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, true, false)

//
// Diagonal ext
//

@get:Composable
val Number.dgwspPxiaLh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, ignoreMultiWindows = true, applyAspectRatio = true)

@get:Composable
val Number.dgwspPh: TextUnit
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH)

/**
 * The suffix "a" adds applyAspectRatio = true, "i" adds ignoreMultiWindows = true, and "ia" adds both. Variants without a suffix
 * pass neither.
 */
@get:Composable
val Number.dgwspPha: TextUnit
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, applyAspectRatio = true)

@get:Composable
val Number.dgwspPhi: TextUnit
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, ignoreMultiWindows = true)

@get:Composable
val Number.dgwspPhia: TextUnit
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Px variants return Float from toDynamicDiagonalPx rather than TextUnit, using the same
 * suffix-to-flag mapping.
 */
@get:Composable
val Number.dgwspPxPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH)

@get:Composable
val Number.dgwspPxaPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, applyAspectRatio = true)

@get:Composable
val Number.dgwspPxiPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, ignoreMultiWindows = true)

@get:Composable
val Number.dgwspPxiaPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

/**
 * Mirrors the dgwsp set above, but passes false as the second argument.
 */
@get:Composable
val Number.dgwemPh: TextUnit
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH)

@get:Composable
val Number.dgwemPha: TextUnit
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, applyAspectRatio = true)

@get:Composable
val Number.dgwemPhi: TextUnit
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, ignoreMultiWindows = true)

@get:Composable
val Number.dgwemPhia: TextUnit
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

@get:Composable
val Number.dgwemPxPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH)

@get:Composable
val Number.dgwemPxaPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, applyAspectRatio = true)

@get:Composable
val Number.dgwemPxiPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, ignoreMultiWindows = true)

@get:Composable
val Number.dgwemPxiaPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, ignoreMultiWindows = true, applyAspectRatio = true)

    @Composable
    fun Number.toDynamicDiagonalSp(
        qualifier: DpQualifier,
        fontScale: Boolean,
        inverter: Inverter? = Inverter.DEFAULT,
        ignoreMultiWindows: Boolean = false,
        applyAspectRatio: Boolean = false,
        customSensitivityK: Float? = null
    ): TextUnit {
        val configuration = currentScreenConfiguration()
        val androidContext = localBraraRixContext()
        val density = LocalDensity.current
        // The value type is part of the key, so scaled and unscaled results for the same number
        // never share a slot.
        val key = DimenCache.buildKey(
            this.toFloat(), 
            configuration.orientation == 2, 
            ignoreMultiWindows, 
            DimenCache.CalcType.DIAGONAL, 
            qualifier, 
            inverter, 
            applyAspectRatio, 
            if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE, 
            customSensitivityK
        )
        val spStamp = spRememberStamp(layoutRememberStamp(configuration), density)
        return rememberDiagonalSp(
            key, spStamp, androidContext, density, this.toFloat(), configuration, qualifier, inverter ?: Inverter.DEFAULT, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Pure diagonal value calculation (Compose path). Keeps the diagonal math out
     * of the composable so it can be wrapped by [rememberDiagonalSp].
     */
    fun calculateDiagonalSpValueCompose(
        baseValue: Float,
        qualifier: DpQualifier,
        inverter: Inverter,
        ignoreMultiWindows: Boolean,
        applyAspectRatio: Boolean,
        customSensitivityK: Float?,
        configuration: ScreenConfiguration
    ): Float = calculateDiagonalDpCompose(baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)

    /**
     * Diagonal `Number.sp`, Compose path: memoized single cache lookup keyed by `cacheKey`, `androidContext` and
     * `spStamp` → diagonal math on miss (scoping `MetricsScopeHolder` to the resolved metrics,
     * taken from `androidContext` when non-null, so the cache and recompute read the same metrics).
     * With `fontScale` false the raw value is divided by `density.fontScale`.
     */
    @OptIn(ExperimentalAtomicApi::class)
    @Composable
    @PublishedApi
    internal fun rememberDiagonalSp(
        cacheKey: Long,
        spStamp: Long,
        androidContext: BraraRixContext?,
        density: Density,
        baseValue: Float,
        configuration: ScreenConfiguration,
        qualifier: DpQualifier,
        inverter: Inverter,
        fontScale: Boolean,
        ignoreMultiWindows: Boolean,
        applyAspectRatio: Boolean,
        customSensitivityK: Float?,
        match: Boolean = true,
        passthrough: TextUnit = TextUnit.Unspecified
    ): TextUnit {
        return key(androidContext) { rememberDimenSp(cacheKey, spStamp, match, passthrough) {
            // Single slot read in the partition of the resolved metrics; non-finite results
            // are returned without being stored.
            val cache = DimenCache
            // This follows the same order the math reads through MetricsScopeHolder: the explicit
            // context first, then the active scope, then the fallback.
            val resolvedMetrics = if (androidContext != null) cache.metricsFor(androidContext) else (cache.metricsScope ?: cache.fallbackMetrics.get())
            // When caching is off or bypassed for this key, the value is computed every time and
            // only the outer remember keeps it.
            val value = if (cache.isEnabled.get() && !cache.hasCustomSensitivityKey(cacheKey) && !cache.shouldBypassCache(cacheKey)) {
                var partitionSlot = cache.fastPartitionSlot.get()
                // Metrics are compared by identity, so an equal but distinct metrics object still
                // rebuilds the slot and calls cacheFor again.
                if (partitionSlot.partition === cache.EMPTY_PARTITION || partitionSlot.metrics !== resolvedMetrics) {
                    partitionSlot = FastPartitionSlot(resolvedMetrics, cache.cacheFor(resolvedMetrics))
                    // The slot is published so later calls with the same metrics skip the cacheFor
                    // lookup.
                    cache.fastPartitionSlot.set(partitionSlot)
                }
                val partCache = partitionSlot.partition
                val index = cache.slotFor(cacheKey)
                val existing = partCache.entries[index]
                // slotFor can map several keys to one index, so a hit needs a non-empty slot whose
                // stored key equals this key.
                if (existing.valueBits != cache.EMPTY_ENTRY.valueBits && existing.key == cacheKey) {
                    if (cache.diagnosticsEnabled.get()) cache.hitCount.fetchAndIncrement()
                    Float.fromBits(existing.valueBits)
                } else {
                    if (cache.diagnosticsEnabled.get()) cache.missCount.fetchAndIncrement()
                    val previousMetrics = MetricsScopeHolder.current
                    // The scope is swapped only when it differs. The finally block puts the
                    // previous metrics back even if the math throws, so later reads are not left
                    // on these metrics.
                    val computed = if (previousMetrics === resolvedMetrics) {
                        val baseDiag = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                        // With fontScale off, dividing by fontScale cancels the scaling that sp
                        // later applies. For example, 16 at fontScale 1.25 becomes 12.8 sp and
                        // renders like 16 unscaled.
                        if (fontScale) baseDiag else baseDiag / density.fontScale
                    } else {
                        MetricsScopeHolder.current = resolvedMetrics
                        try {
                            val baseDiag = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            if (fontScale) baseDiag else baseDiag / density.fontScale
                        } finally {
                            MetricsScopeHolder.current = previousMetrics
                        }
                    }
                    if (computed.isFinite()) {
                        // An eviction is counted only when a non-empty slot, holding a colliding
                        // or stale entry, gets overwritten, and only while diagnostics are on.
                        if (cache.diagnosticsEnabled.get() && existing.valueBits != cache.EMPTY_ENTRY.valueBits) {
                            cache.evictionCount.fetchAndIncrement()
                        }
                        partCache.entries[index] = CacheEntry(cacheKey, computed.toRawBits())
                    }
                    computed
                }
            } else {
                val previousMetrics = MetricsScopeHolder.current
                if (previousMetrics === resolvedMetrics) {
                    val baseDiag = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                    if (fontScale) baseDiag else baseDiag / density.fontScale
                } else {
                    MetricsScopeHolder.current = resolvedMetrics
                    try {
                        val baseDiag = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                        if (fontScale) baseDiag else baseDiag / density.fontScale
                    } finally {
                        MetricsScopeHolder.current = previousMetrics
                    }
                }
            }
            value.sp
        } }
    }

/**
 * Remembers the diagonal sp value converted to pixels, resolving it through [DimenCache]
 * under the metrics of [androidContext] (or the current/fallback metrics when it is null).
 */
@OptIn(ExperimentalAtomicApi::class)
@Composable
fun rememberDiagonalSpPx(
    cacheKey: Long,
    dgsspPxStamp: Long,
    androidContext: BraraRixContext?,
    density: Density,
    baseValue: Float,
    configuration: ScreenConfiguration,
    qualifier: DpQualifier,
    inverter: Inverter,
    fontScale: Boolean,
    ignoreMultiWindows: Boolean,
    applyAspectRatio: Boolean,
    customSensitivityK: Float?,
    match: Boolean = true,
    passthrough: Float = Float.NaN,
): Float {
    // The remembered value is a lambda, not a number, so nothing is computed here. The lambda is
    // rebuilt only when one of these keys changes. dgsspPxStamp, match and passthrough are not
    // keys; they go straight to rememberDimenSpPx.
    val block = remember(
        cacheKey,
        androidContext,
        baseValue,
        qualifier,
        inverter,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        configuration,
        fontScale,
        density,
    ) {
        {
            if (androidContext != null) {
                val metrics = DimenCache.metricsFor(androidContext)
                // The cache is used only when it is enabled and the key is neither registered with
                // a custom sensitivity nor marked for bypass. Otherwise every call recomputes.
                if (
                    DimenCache.isEnabled.get() &&
                    !DimenCache.hasCustomSensitivityKey(cacheKey) &&
                    !DimenCache.shouldBypassCache(cacheKey)
                ) {
                    // The per-thread fast slot is reused only when it holds this exact metrics
                    // instance (identity, not equality). Otherwise the partition is looked up
                    // through cacheFor and the slot is replaced.
                    val partition = DimenCache.fastPartitionSlot.get().let { partition ->
                        if (partition.partition === DimenCache.EMPTY_PARTITION || partition.metrics !== metrics) {
                            val cache = DimenCache.cacheFor(metrics)
                            val slot = DimenCache.FastPartitionSlot(metrics, cache)
                            DimenCache.fastPartitionSlot.set(slot)
                            slot
                        } else partition
                    }.partition
                    val slot = DimenCache.slotFor(cacheKey)
                    val entry = partition.entries.get(slot)
                    // A hit needs both a non-empty value and a matching key. Another key hashed to
                    // the same slot counts as a miss and is overwritten below. A result whose raw
                    // bits equal the empty marker's bits can never read back as a hit.
                    if (entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits && entry.key == cacheKey) {
                        if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
                        Float.fromBits(entry.valueBits)
                    } else {
                        if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
                        val previous = MetricsScopeHolder.current
                        // Recomputing under the wrong metrics would give a wrong size. When the
                        // needed metrics are already current, the swap is skipped.
                        val calc = if (previous === metrics) {
                            val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            // With fontScale false, dividing first offsets the font scaling that
                            // sp.toPx applies. For example, 16 / 1.3 ≈ 12.31 sp, which converts
                            // back to roughly 16 sp worth of pixels.
                            val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                            with(density) { sp.toPx() }
                        } else {
                            // The previous metrics are restored in finally, so an exception in the
                            // calculation cannot leave this scope installed for later callers.
                            MetricsScopeHolder.current = metrics
                            try {
                                val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                                val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                                with(density) { sp.toPx() }
                            } finally {
                                MetricsScopeHolder.current = previous
                            }
                        }

                        // Only finite results are stored in the cache
                        if (calc.isFinite()) {
                            // Reaching here with a non-empty entry means a different key occupied
                            // the slot, so it counts as an eviction.
                            if (DimenCache.diagnosticsEnabled.get() && entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
                                DimenCache.evictionCount.fetchAndIncrement()
                            }
                            partition.entries.set(slot, DimenCache.CacheEntry(cacheKey, calc.toRawBits()))
                        }
                        // A non-finite result is still returned, but it is recomputed on every
                        // call because it was never stored.
                        calc
                    }
                } else {
                    // This is the uncached path, with the same metrics swap and restore as the
                    // miss path above.
                    val previous = MetricsScopeHolder.current
                    if (previous === metrics) {
                        val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                        val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                        with(density) { sp.toPx() }
                    } else {
                        MetricsScopeHolder.current = metrics
                        try {
                            val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                            with(density) { sp.toPx() }
                        } finally {
                            MetricsScopeHolder.current = previous
                        }
                    }
                }
            } else {
                // Without a context, the active metricsScope is used if one is set, and the
                // fallback metrics otherwise. The caching rules below match the context branch.
                val metrics = DimenCache.metricsScope ?: DimenCache.fallbackMetrics.get()
                if (
                    DimenCache.isEnabled.get() &&
                    !DimenCache.hasCustomSensitivityKey(cacheKey) &&
                    !DimenCache.shouldBypassCache(cacheKey)
                ) {
                    val partition = DimenCache.fastPartitionSlot.get().let { partition ->
                        if (partition.partition === DimenCache.EMPTY_PARTITION || partition.metrics !== metrics) {
                            val cache = DimenCache.cacheFor(metrics)
                            val slot = DimenCache.FastPartitionSlot(metrics, cache)
                            DimenCache.fastPartitionSlot.set(slot)
                            slot
                        } else partition
                    }.partition
                    val slot = DimenCache.slotFor(cacheKey)
                    val entry = partition.entries.get(slot)
                    if (entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits && entry.key == cacheKey) {
                        if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
                        Float.fromBits(entry.valueBits)
                    } else {
                        if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
                        val previous = MetricsScopeHolder.current
                        val calc = if (previous === metrics) {
                            val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                            with(density) { sp.toPx() }
                        } else {
                            MetricsScopeHolder.current = metrics
                            try {
                                val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                                val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                                with(density) { sp.toPx() }
                            } finally {
                                MetricsScopeHolder.current = previous
                            }
                        }
                        // Only finite results are stored here as well.
                        if (calc.isFinite()) {
                            if (DimenCache.diagnosticsEnabled.get() && entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
                                DimenCache.evictionCount.fetchAndIncrement()
                            }
                            partition.entries.set(slot, DimenCache.CacheEntry(cacheKey, calc.toRawBits()))
                        }
                        calc
                    }
                } else {
                    val previous = MetricsScopeHolder.current
                    if (previous === metrics) {
                        val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                        val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                        with(density) { sp.toPx() }
                    } else {
                        MetricsScopeHolder.current = metrics
                        try {
                            val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                            with(density) { sp.toPx() }
                        } finally {
                            MetricsScopeHolder.current = previous
                        }
                    }
                }
            }
        }
    }
    // The block is handed over unevaluated together with the stamp, match and passthrough, and its
    // result is returned as is.
    return rememberDimenSpPx(cacheKey, dgsspPxStamp, match, passthrough, block)
}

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
        dgsspPxStamp = stamp,
        androidContext = androidContext,
        density = density,
        baseValue = toFloat(),
        configuration = configuration,
        qualifier = qualifier,
        inverter = inverter ?: Inverter.DEFAULT,
        fontScale = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        applyAspectRatio = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}
