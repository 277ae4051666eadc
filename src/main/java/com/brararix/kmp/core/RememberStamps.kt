package com.brararix.kmp.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit

// Stamps are remember keys: each folds its inputs with an odd multiplier, so a change of any one
// input changes the stamp.
private fun fold(stamp: Long, input: Long): Long = stamp * 1_000_003L + input

/** Changes with the window's size and orientation. */
fun layoutRememberStamp(configuration: ScreenConfiguration): Long = fold(
    fold(configuration.screenWidthDp.toRawBits().toLong(), configuration.screenHeightDp.toRawBits().toLong()),
    configuration.orientation.toLong()
)

/** Changes with the layout stamp, the density and the font scale. */
fun spRememberStamp(layoutStamp: Long, density: Density): Long =
    fold(fold(layoutStamp, density.density.toRawBits().toLong()), density.fontScale.toRawBits().toLong())

/** Changes with the UI mode, the window, its aspect ratio and the multi-window flag. */
fun scaledEntryRememberStamp(
    uiModeOrdinal: Int,
    configuration: ScreenConfiguration,
    aspectRatio: Float,
    ignoreMultiWindows: Boolean
): Long = fold(
    fold(fold(layoutRememberStamp(configuration), uiModeOrdinal.toLong()), aspectRatio.toRawBits().toLong()),
    if (ignoreMultiWindows) 1L else 0L
)

/**
 * [passthrough] when [match] is false; otherwise [block]'s result remembered under [key] and
 * [stamp]. A key that does not hold its whole value is not trusted: the block runs every time.
 */
@Composable
fun rememberDimenSp(key: Long, stamp: Long, match: Boolean, passthrough: TextUnit, block: () -> TextUnit): TextUnit =
    if (!match) passthrough else if (DimenCache.shouldBypassCache(key)) block() else remember(key, stamp, block)

/**
 * Pixel counterpart of [rememberDimenSp]; the block, remembered by its caller on all its inputs,
 * is a key as well.
 */
@Composable
fun rememberDimenSpPx(key: Long, stamp: Long, match: Boolean, passthrough: Float, block: () -> Float): Float =
    if (!match) passthrough else if (DimenCache.shouldBypassCache(key)) block() else remember(key, stamp, block) { block() }
