package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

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
