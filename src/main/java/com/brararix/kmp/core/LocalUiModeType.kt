package com.brararix.kmp.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import com.brararix.kmp.common.UiModeType

/**
 * The UI mode the app runs in; an app provides it where it is not [UiModeType.NORMAL].
 */
val LocalUiModeType = compositionLocalOf { UiModeType.NORMAL }

/**
 * The UI mode provided by [LocalUiModeType].
 */
val currentUiModeType: UiModeType
    @Composable get() = LocalUiModeType.current
