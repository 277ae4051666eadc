package com.brararix.kmp.compose.diagonal

import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType

/**
 * One rule of a [DiagonalSp]: when it matches, [customValue] is resolved with
 * [finalQualifierResolver] (or the getter's qualifier), [inverter] and [fontScale]. A null
 * [uiModeType] or [dpQualifierEntry] is not checked; [priority] 1 is tried first.
 */
data class CustomSpEntry(
    val uiModeType: UiModeType? = null,
    val dpQualifierEntry: DpQualifierEntry? = null,
    val orientation: Orientation = Orientation.DEFAULT,
    val customValue: Number,
    val finalQualifierResolver: DpQualifier? = null,
    val priority: Int,
    val inverter: Inverter = Inverter.DEFAULT,
    val fontScale: Boolean
)
