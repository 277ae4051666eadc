package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

// region: Small-width Px and SW_TO_PH Extensions
/** Diagonal-scales this Number to pixels on the smallest width, without an inverter, with vertical and prioritizeWidth. */
val Number.dgsemPxia
    /**
     * Unlike every other getter here, this one passes applyScale = false and no inverter. Copying
     * it as a template for the inverted variants would silently drop scaling.
     */
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = false, vertical = true, prioritizeWidth = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_PH]. */
val Number.dgsspPh
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_PH)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_PH], with prioritizeWidth. */
val Number.dgsspPha
    /**
     * Name suffixes map one-to-one onto flags: "a" adds prioritizeWidth = true, "i" adds vertical
     * = true, and "ia" sets both. Keep that mapping when adding variants.
     */
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_PH, prioritizeWidth = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_PH], with vertical. */
val Number.dgsspPhi
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_PH, vertical = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_PH], with vertical and prioritizeWidth. */
val Number.dgsspPhia
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_PH, vertical = true, prioritizeWidth = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_PH]. */
val Number.dgsspPxPh
    /**
     * "Px" in the name switches the call from toDynamicDiagonalSp to toDynamicDiagonalPx. All
     * other arguments match the sp getter with the same suffix.
     */
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_PH)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_PH], with prioritizeWidth. */
val Number.dgsspPxaPh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_PH, prioritizeWidth = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_PH], with vertical. */
val Number.dgsspPxiPh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_PH, vertical = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_PH], with vertical and prioritizeWidth. */
val Number.dgsspPxiaPh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_PH, vertical = true, prioritizeWidth = true)
// endregion

// region: Small-width SW_TO_LH Extensions
/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_LH]. */
val Number.dgsspLh
    /**
     * This region mirrors the SW_TO_PH region entry for entry, with only the inverter changed. A
     * flag change made to one getter should be made to its counterpart as well.
     */
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_LH)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_LH], with prioritizeWidth. */
val Number.dgsspLha
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_LH, prioritizeWidth = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_LH], with vertical. */
val Number.dgsspLhi
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_LH, vertical = true)

/** Diagonal-scales this Number to sp on the smallest width, inverted by [Inverter.SW_TO_LH], with vertical and prioritizeWidth. */
val Number.dgsspLhia
    @Composable get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_LH, vertical = true, prioritizeWidth = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_LH]. */
val Number.dgsspPxLh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_LH)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_LH], with prioritizeWidth. */
val Number.dgsspPxaLh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_LH, prioritizeWidth = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_LH], with vertical. */
val Number.dgsspPxiLh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_LH, vertical = true)

/** Diagonal-scales this Number to pixels on the smallest width, inverted by [Inverter.SW_TO_LH], with vertical and prioritizeWidth. */
val Number.dgsspPxiaLh
    @Composable get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, applyScale = true, inverter = Inverter.SW_TO_LH, vertical = true, prioritizeWidth = true)
// endregion
