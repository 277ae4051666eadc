package com.brararix.kmp.common

/**
 * A threshold on one screen dimension: it is met when the [type] dimension, in dp, is at least
 * [value].
 */
data class DpQualifierEntry(val type: DpQualifier, val value: Number)
