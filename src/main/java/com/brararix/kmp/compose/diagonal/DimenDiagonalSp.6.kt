package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import kotlin.jvm.JvmName

// Height-based and width-based diagonal extension properties that convert a Number into dynamic
// sp and px values. They build on these members of the package:
//   fun Number.toDynamicDiagonalPx(qualifier: DpQualifier, ...): Float
//   fun Number.toDynamicDiagonalSp(qualifier: DpQualifier, ...): TextUnit
@get:Composable
@get:JvmName("getDghspLwia")
inline val Number.dghspLwia: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true, includeAccessibility = true)

/**
 * A "Px" in the name routes to toDynamicDiagonalPx and yields a Float pixel value instead of a
 * TextUnit. Flags left out fall back to their defaults.
 */
@get:Composable
@get:JvmName("getDghspPxLw")
inline val Number.dghspPxLw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.PH_TO_LW)

/**
 * A trailing "a" adds includeAccessibility = true.
 */
@get:Composable
@get:JvmName("getDghspPxaLw")
inline val Number.dghspPxaLw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.PH_TO_LW, includeAccessibility = true)

/**
 * A trailing "i" adds ignoreMultiWindows = true; "ia" sets both flags.
 */
@get:Composable
@get:JvmName("getDghspPxiLw")
inline val Number.dghspPxiLw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true)

@get:Composable
@get:JvmName("getDghspPxiaLw")
inline val Number.dghspPxiaLw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.PH_TO_LW, ignoreMultiWindows = true, includeAccessibility = true)

/**
 * A "Pw" suffix swaps the inverter to Inverter.LH_TO_PW; "Lw" uses PH_TO_LW. The flag letters keep
 * the same meaning across both families.
 */
@get:Composable
@get:JvmName("getDghspPw")
inline val Number.dghspPw: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.LH_TO_PW)

@get:Composable
@get:JvmName("getDghspPwa")
inline val Number.dghspPwa: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.LH_TO_PW, includeAccessibility = true)

@get:Composable
@get:JvmName("getDghspPwi")
inline val Number.dghspPwi: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true)

@get:Composable
@get:JvmName("getDghspPwia")
inline val Number.dghspPwia: TextUnit get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true, includeAccessibility = true)

@get:Composable
@get:JvmName("getDghspPxPw")
inline val Number.dghspPxPw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.LH_TO_PW)

@get:Composable
@get:JvmName("getDghspPxaPw")
inline val Number.dghspPxaPw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.LH_TO_PW, includeAccessibility = true)

@get:Composable
@get:JvmName("getDghspPxiPw")
inline val Number.dghspPxiPw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true)

@get:Composable
@get:JvmName("getDghspPxiaPw")
inline val Number.dghspPxiaPw: Float get() = toDynamicDiagonalPx(DpQualifier.HEIGHT, isProportional = true, inverter = Inverter.LH_TO_PW, ignoreMultiWindows = true, includeAccessibility = true)

@get:Composable
@get:JvmName("getDgwsp")
inline val Number.dgwsp: TextUnit get() = toDynamicDiagonalSp(DpQualifier.WIDTH, isProportional = true)

@get:Composable
@get:JvmName("getDgwspa")
inline val Number.dgwspa: TextUnit get() = toDynamicDiagonalSp(DpQualifier.WIDTH, isProportional = true, includeAccessibility = true)

@get:Composable
@get:JvmName("getDgwspi")
inline val Number.dgwspi: TextUnit get() = toDynamicDiagonalSp(DpQualifier.WIDTH, isProportional = true, ignoreMultiWindows = true)

@get:Composable
@get:JvmName("getDgwspia")
inline val Number.dgwspia: TextUnit get() = toDynamicDiagonalSp(DpQualifier.WIDTH, isProportional = true, ignoreMultiWindows = true, includeAccessibility = true)

@get:Composable
@get:JvmName("getDgwspPx")
inline val Number.dgwspPx: Float get() = toDynamicDiagonalPx(DpQualifier.WIDTH, isProportional = true)
