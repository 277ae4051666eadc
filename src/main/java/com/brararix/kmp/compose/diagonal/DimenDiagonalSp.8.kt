package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

//
// Diagonal ext
//

@Composable
val Number.dgwspPxiaLh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.PW_TO_LH, hp = true, cp = true)

@Composable
val Number.dgwspPh: Long
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH)

/**
 * The suffix "a" adds cp = true, "i" adds hp = true, and "ia" adds both. Variants without a suffix
 * pass neither.
 */
@Composable
val Number.dgwspPha: Long
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, cp = true)

@Composable
val Number.dgwspPhi: Long
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, hp = true)

@Composable
val Number.dgwspPhia: Long
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, hp = true, cp = true)

/**
 * Px variants return Float from toDynamicDiagonalPx rather than Long, using the same
 * suffix-to-flag mapping.
 */
@Composable
val Number.dgwspPxPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH)

@Composable
val Number.dgwspPxaPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, cp = true)

@Composable
val Number.dgwspPxiPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, hp = true)

@Composable
val Number.dgwspPxiaPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, true, Inverter.LW_TO_PH, hp = true, cp = true)

/**
 * Mirrors the dgwsp set above, but passes false as the second argument.
 */
@Composable
val Number.dgwemPh: Long
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH)

@Composable
val Number.dgwemPha: Long
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, cp = true)

@Composable
val Number.dgwemPhi: Long
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, hp = true)

@Composable
val Number.dgwemPhia: Long
    get() = toDynamicDiagonalSp(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, hp = true, cp = true)

@Composable
val Number.dgwemPxPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH)

@Composable
val Number.dgwemPxaPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, cp = true)

@Composable
val Number.dgwemPxiPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, hp = true)

@Composable
val Number.dgwemPxiaPh: Float
    get() = toDynamicDiagonalPx(DpQualifier.WIDTH, false, Inverter.LW_TO_PH, hp = true, cp = true)
