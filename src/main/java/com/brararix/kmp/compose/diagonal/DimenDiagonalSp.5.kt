package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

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
