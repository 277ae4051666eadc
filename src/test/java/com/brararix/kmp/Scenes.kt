package com.brararix.kmp

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.unit.Density
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.LocalBraraRixContext
import com.brararix.kmp.core.LocalUiModeType
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.sqrt
import kotlin.test.assertEquals

/** Composes [content] once in a headless scene of [width] by [height] px and returns its result. */
fun <T> inScene(
    width: Int,
    height: Int,
    density: Float = 1f,
    fontScale: Float = 1f,
    context: BraraRixContext? = null,
    uiMode: UiModeType = UiModeType.NORMAL,
    content: @Composable () -> T
): T {
    var result: Any? = null
    val scene = ImageComposeScene(width, height, Density(density, fontScale)) {
        CompositionLocalProvider(LocalBraraRixContext provides context, LocalUiModeType provides uiMode) {
            result = content()
        }
    }
    try {
        scene.render()
    } finally {
        scene.close()
    }
    @Suppress("UNCHECKED_CAST")
    return result as T
}

/**
 * The documented definition: base * sqrt(q / 300 * diagonal of the screen / diagonal of 360 x 640),
 * times 1 + k * ln(ratio / (16 / 9)) when an aspect [ratio] is given.
 */
fun diagonal(base: Float, q: Float, screenW: Float, screenH: Float, ratio: Float? = null, k: Float = 0.08f): Float {
    val value = base * sqrt(q / 300f * (hypot(screenW, screenH) / hypot(360f, 640f)))
    return if (ratio == null) value else value * (1f + k * ln(ratio / (16f / 9f)))
}

fun assertClose(expected: Float, actual: Float, message: String? = null) =
    assertEquals(expected, actual, expected * 1e-5f, message)
