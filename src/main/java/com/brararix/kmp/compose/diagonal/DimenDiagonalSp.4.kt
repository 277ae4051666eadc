@file:Suppress("unused")

package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter

// Composable diagonal-dimension properties on Number, each delegating to the shared conversion helpers.

val Number.dgsspPw: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_PW)

/**
 * A trailing "a" passes a = true; the same name without it leaves that argument at its default.
 */
val Number.dgsspPwa: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_PW, a = true)

/**
 * An "i" passes i = true, and "ia" sets both flags.
 */
val Number.dgsspPwi: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_PW, i = true)

val Number.dgsspPwia: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_PW, i = true, a = true)

/**
 * Px variants call toDynamicDiagonalPx and return Float, while the sp variants return Long.
 */
val Number.dgsspPxPw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_PW)

val Number.dgsspPxaPw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_PW, a = true)

val Number.dgsspPxiPw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_PW, i = true)

val Number.dgsspPxiaPw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_PW, i = true, a = true)

/**
 * The Lw group mirrors the Pw group but passes Inverter.SW_TO_LW.
 */
val Number.dgsspLw: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_LW)

val Number.dgsspLwa: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_LW, a = true)

val Number.dgsspLwi: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_LW, i = true)

val Number.dgsspLwia: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_LW, i = true, a = true)

val Number.dgsspPxLw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_LW)

val Number.dgsspPxaLw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_LW, a = true)

val Number.dgsspPxiLw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_LW, i = true)

val Number.dgsspPxiaLw: Float
    @Composable
    get() = toDynamicDiagonalPx(DpQualifier.SMALL_WIDTH, putBase = true, inv = Inverter.SW_TO_LW, i = true, a = true)

/**
 * This one uses DpQualifier.HEIGHT and passes no inv, i or a, so those keep their defaults.
 */
val Number.dghsp: Long
    @Composable
    get() = toDynamicDiagonalSp(DpQualifier.HEIGHT, putBase = true)
