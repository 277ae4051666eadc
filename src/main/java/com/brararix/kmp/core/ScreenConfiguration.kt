package com.brararix.kmp.core

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo

/**
 * The window's size in dp and its orientation code: 2 = landscape, 1 = portrait.
 */
data class ScreenConfiguration(val screenWidthDp: Float, val screenHeightDp: Float, val orientation: Int)

/**
 * The configuration of the window this composition runs in, from its container size and density.
 * A window wider than high is landscape. A new window size, density or font scale drops the cached
 * values.
 */
@Composable
fun currentScreenConfiguration(): ScreenConfiguration {
    val size = LocalWindowInfo.current.containerSize
    val density = LocalDensity.current
    val configuration = ScreenConfiguration(
        size.width / density.density, size.height / density.density, if (size.width > size.height) 2 else 1
    )
    DimenCache.followConfiguration(configuration, density)
    return configuration
}
