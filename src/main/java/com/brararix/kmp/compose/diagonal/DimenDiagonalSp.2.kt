package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.LocalUiModeType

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
): Long {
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

val Number.dgssp: Long
    /**
     * Every getter below scales against SMALL_WIDTH rather than WIDTH and leaves options it does
     * not pass at the conversion's defaults.
     */
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true
    )

val Number.dgsspa: Long
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        applyAspectRatio = true
    )

val Number.dgsspi: Long
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        ignoreMultiWindows = true
    )

val Number.dgsspia: Long
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = true,
        ignoreMultiWindows = true,
        applyAspectRatio = true
    )

/**
 * These call toDynamicDiagonalPx and return a Float instead of a Long.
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
val Number.dgsem: Long
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false
    )

val Number.dgsema: Long
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false,
        applyAspectRatio = true
    )

val Number.dgsemi: Long
    @Composable get() = this.toDynamicDiagonalSp(
        qualifier = DpQualifier.SMALL_WIDTH,
        fontScale = false,
        ignoreMultiWindows = true
    )

val Number.dgsemia: Long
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
