package com.brararix.kmp.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The platform context screen metrics are read from. On the desktop the app creates one for the
 * screen its window is on, with that screen's full size in dp, and hands it down with
 * [LocalBraraRixContext].
 */
data class BraraRixContext(val screenWidthDp: Float, val screenHeightDp: Float)

/**
 * The [BraraRixContext] of the current window, or null when the app provides none; without one the
 * window is taken as the whole screen.
 */
val LocalBraraRixContext = staticCompositionLocalOf<BraraRixContext?> { null }

/**
 * The context provided by [LocalBraraRixContext].
 */
@Composable
fun localBraraRixContext(): BraraRixContext? = LocalBraraRixContext.current
