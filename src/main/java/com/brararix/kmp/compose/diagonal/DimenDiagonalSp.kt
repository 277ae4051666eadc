package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.LocalUiModeType
import com.brararix.kmp.core.currentScreenConfiguration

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
): Long {
    val config = currentScreenConfiguration()
    // Configuration orientation: 2 = landscape, 1 = portrait
    val shouldUseRotated = when (orientation) {
        // Any configuration orientation other than 2 or 1 matches neither branch, so the receiver
        // and SMALL_WIDTH are used. This when is an expression over the nullable enum, so a new
        // Orientation constant stops compilation until it is handled here.
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT -> config.orientation == 1
        null -> false
    }

    // The value and the qualifier come from the same flag. The rotated value is never paired with
    // the base qualifier, and the receiver is never paired with finalQualifierResolver.
    val applyInToUse = if (shouldUseRotated) rotationValue else this
    // When rotated, finalQualifierResolver is forwarded as is, so a caller's null reaches
    // toDynamicDiagonalSp unchanged. Unlike the Mode variants, there is no fallback to SMALL_WIDTH
    // here.
    val applyQualifier =
        if (shouldUseRotated) finalQualifierResolver else DpQualifier.SMALL_WIDTH

    // applyAspectRatio is forwarded as considerDisplayCutout. Renaming either side means keeping
    // this mapping in step.
    return applyInToUse.toDynamicDiagonalSp(
        applyInQualifier = applyQualifier,
        applyFontScaleCompensatingAccessibility = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        considerDisplayCutout = applyAspectRatio,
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
): Long {
    val config = currentScreenConfiguration()
    // Configuration orientation: 2 = landscape, 1 = portrait
    val shouldUseRotated = when (orientation) {
        // Orientation values other than 2 and 1 fall through to the receiver with HEIGHT.
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT -> config.orientation == 1
        null -> false
    }

    val applyInToUse = if (shouldUseRotated) rotationValue else this
    // As in dgsspRotate, a null finalQualifierResolver passes through unchanged when rotated.
    // There is no fallback to HEIGHT.
    val applyQualifier =
        if (shouldUseRotated) finalQualifierResolver else DpQualifier.HEIGHT

    // applyAspectRatio maps to considerDisplayCutout, the same as in the other variants.
    return applyInToUse.toDynamicDiagonalSp(
        applyInQualifier = applyQualifier,
        applyFontScaleCompensatingAccessibility = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        considerDisplayCutout = applyAspectRatio,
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
): Long {
    val config = currentScreenConfiguration()
    // Configuration orientation: 2 = landscape, 1 = portrait
    val shouldUseRotated = when (orientation) {
        // Orientation values other than 2 and 1 fall through to the receiver with WIDTH.
        Orientation.LANDSCAPE -> config.orientation == 2
        Orientation.PORTRAIT -> config.orientation == 1
        null -> false
    }

    val applyInToUse = if (shouldUseRotated) rotationValue else this
    // A null finalQualifierResolver passes through unchanged when rotated. There is no fallback to
    // WIDTH.
    val applyQualifier =
        if (shouldUseRotated) finalQualifierResolver else DpQualifier.WIDTH

    // applyAspectRatio maps to considerDisplayCutout, the same as in the other variants.
    return applyInToUse.toDynamicDiagonalSp(
        applyInQualifier = applyQualifier,
        applyFontScaleCompensatingAccessibility = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        considerDisplayCutout = applyAspectRatio,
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
): Long {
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

    // applyAspectRatio maps to considerDisplayCutout, the same as in the Rotate variants.
    return applyInToUse.toDynamicDiagonalSp(
        applyInQualifier = applyQualifier,
        applyFontScaleCompensatingAccessibility = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        considerDisplayCutout = applyAspectRatio,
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
): Long {
    val currentUiMode = LocalUiModeType.current
    // Exact equality only, so the receiver is used for every other mode.
    val shouldUseMode = (currentUiMode == uiModeType)

    val applyInToUse = if (shouldUseMode) modeValue else this
    val applyQualifier = if (shouldUseMode) {
        // The fallback keeps the matched branch on HEIGHT when no qualifier is given, matching the
        // non-matching branch's qualifier.
        finalQualifierResolver ?: DpQualifier.HEIGHT
    } else DpQualifier.HEIGHT

    // applyAspectRatio maps to considerDisplayCutout, the same as in the Rotate variants.
    return applyInToUse.toDynamicDiagonalSp(
        applyInQualifier = applyQualifier,
        applyFontScaleCompensatingAccessibility = fontScale,
        ignoreMultiWindows = ignoreMultiWindows,
        considerDisplayCutout = applyAspectRatio,
        customSensitivityK = customSensitivityK
    )
}
