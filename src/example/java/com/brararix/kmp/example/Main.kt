package com.brararix.kmp.example

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.compose.diagonal.DiagonalSp
import com.brararix.kmp.compose.diagonal.dghsp
import com.brararix.kmp.compose.diagonal.dgsem
import com.brararix.kmp.compose.diagonal.dgssp
import com.brararix.kmp.compose.diagonal.dgsspMode
import com.brararix.kmp.compose.diagonal.dgsspPh
import com.brararix.kmp.compose.diagonal.dgsspRotate
import com.brararix.kmp.compose.diagonal.dgwsp
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.LocalBraraRixContext

/**
 * One window that hands the library the screen it is on and shows one line per entry, each in its
 * own size. The same lines go to standard output whenever the window's size changes.
 */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "diagonal-sp") {
        // AWT screen bounds are in the same scaled units as Compose's dp.
        val bounds = window.graphicsConfiguration.bounds
        CompositionLocalProvider(LocalBraraRixContext provides BraraRixContext(bounds.width.toFloat(), bounds.height.toFloat())) {
            val entries: List<Pair<String, TextUnit>> = listOf(
                "16.dgssp" to 16.dgssp,
                "16.dghsp" to 16.dghsp,
                "16.dgwsp" to 16.dgwsp,
                "16.dgsem" to 16.dgsem,
                "16.dgsspPh" to 16.dgsspPh,
                "16.dgsspRotate(24)" to 16.dgsspRotate(24),
                "16.dgsspMode(24, UiModeType.TELEVISION)" to 16.dgsspMode(24, UiModeType.TELEVISION),
                "DiagonalSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 24).dgssp" to
                    DiagonalSp(16).screen(DpQualifier.SMALL_WIDTH, 600, 24).dgssp,
            )
            val density = LocalDensity.current
            val lines = entries.map { (name, size) -> "$name = ${size.value} sp, ${with(density) { size.toPx() }} px" }
            val windowSize = LocalWindowInfo.current.containerSize
            LaunchedEffect(windowSize) {
                // The first composition comes before the window is laid out, at 0 x 0.
                if (windowSize.width > 0) {
                    println("window ${windowSize.width} x ${windowSize.height} px")
                    lines.forEach(::println)
                }
            }
            Column {
                entries.forEachIndexed { i, (_, size) -> BasicText(lines[i], style = TextStyle(fontSize = size)) }
            }
        }
    }
}
