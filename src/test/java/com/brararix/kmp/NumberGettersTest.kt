/*
 * Checks the number-extension getters against the expected diagonal value in rendered scenes. Each
 * scene is given a window size in pixels, and optionally a density, font scale, UI mode and screen
 * context. The tests cover which dimension each getter's letter reads (s smallest width, h height,
 * w width), the i suffix for the full screen and the a suffix for the aspect correction, em
 * against sp under a font scale, the px getters, the inverters, the rotate and mode overrides, a
 * custom sensitivity, and the passthrough of the remember helper.
 */
package com.brararix.kmp

import androidx.compose.ui.platform.LocalDensity
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.compose.diagonal.*
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.currentScreenConfiguration
import kotlin.test.Test
import kotlin.test.assertEquals

class NumberGettersTest {
    @Test
    fun spGettersFollowTheWindowsQualifierAndTheirFlags() {
        // 600 x 1000 px at density 2 is a 300 x 500 dp portrait window on an 800 x 1280 dp screen.
        val values = inScene(600, 1000, density = 2f, context = BraraRixContext(800f, 1280f)) {
            // Each name is a qualifier letter followed by i (full screen instead of window), a
            // (aspect correction with the default k) or both.
            mapOf(
                "s" to 16.dgssp, "sa" to 16.dgsspa, "si" to 16.dgsspi, "sia" to 16.dgsspia,
                "h" to 16.dghsp, "ha" to 16.dghspa, "hi" to 16.dghspi, "hia" to 16.dghspia,
                "w" to 16.dgwsp, "wa" to 16.dgwspa, "wi" to 16.dgwspi, "wia" to 16.dgwspia,
            ).mapValues { it.value.value }
        }
        // In a 300 x 500 dp portrait window the smallest width equals the width, 300.
        val window = mapOf("s" to 300f, "h" to 500f, "w" to 300f)
        val screen = mapOf("s" to 800f, "h" to 1280f, "w" to 800f)
        for (q in listOf("s", "h", "w")) {
            assertClose(diagonal(16f, window.getValue(q), 800f, 1280f), values.getValue(q), q)
            // A ratio of 500 / 300 is just under 16 / 9, so ln(0.9375) is about -0.065 and the
            // factor is 1 + 0.08 * -0.065, about 0.995.
            assertClose(diagonal(16f, window.getValue(q), 800f, 1280f, ratio = 500f / 300f), values.getValue(q + "a"), q + "a")
            assertClose(diagonal(16f, screen.getValue(q), 800f, 1280f), values.getValue(q + "i"), q + "i")
            // The screen's ratio is 1.6, so the factor is 1 + 0.08 * ln(0.9), about 0.992.
            assertClose(diagonal(16f, screen.getValue(q), 800f, 1280f, ratio = 1280f / 800f), values.getValue(q + "ia"), q + "ia")
        }
    }

    @Test
    fun emGettersCancelTheFontScaleWhileSpGrowsWithIt() {
        // 400 x 800 px at density 2 is a 200 x 400 dp window.
        fun pixels(fontScale: Float) = inScene(400, 800, density = 2f, fontScale = fontScale) {
            with(LocalDensity.current) {
                listOf(16.dgsem, 16.dghem, 16.dgwem, 16.dgssp, 16.dghsp, 16.dgwsp).map { it.toPx() }
            }
        }
        val normal = pixels(1f)
        val large = pixels(1.5f)
        // The em pixels are the same at font scales 1 and 1.5.
        for (i in 0..2) assertClose(normal[i], large[i], "em $i")
        // The sp pixels grow by exactly the font scale.
        for (i in 3..5) assertClose(normal[i] * 1.5f, large[i], "sp $i")
    }

    @Test
    fun pxGettersGiveTheSpValueInPixels() {
        val values = inScene(400, 800, density = 2f, fontScale = 1.5f) {
            // The last getter adds both suffixes. With no context the full screen is the window,
            // 200 x 400, with a ratio of 2.
            listOf(16.dgsspPx, 16.dghspPx, 16.dgwspPx, 16.dgsemPx, 16.dghemPx, 16.dgwemPxia)
        }
        // 200 x 400 dp, with no context the window is the screen.
        val s = diagonal(16f, 200f, 200f, 400f)
        val h = diagonal(16f, 400f, 200f, 400f)
        // An sp in pixels is the value times density 2 times font scale 1.5; em values take only
        // the density.
        assertClose(s * 2f * 1.5f, values[0])
        assertClose(h * 2f * 1.5f, values[1])
        // In portrait the width equals the smallest width, so w matches s.
        assertClose(s * 2f * 1.5f, values[2])
        assertClose(s * 2f, values[3])
        assertClose(h * 2f, values[4])
        assertClose(diagonal(16f, 200f, 200f, 400f, ratio = 2f) * 2f, values[5])
    }

    @Test
    fun invertersUseTheOtherQualifierOnlyInTheirOrientation() {
        // These labels only name the getters in failure messages, in the order the values are
        // listed.
        val getters = listOf("sPh", "sLh", "sPw", "sLw", "hLw", "hPw", "wLh", "wPh", "sPxPh", "hPxLw")
        fun values(width: Int, height: Int) = inScene(width, height) {
            listOf(
                16.dgsspPh.value, 16.dgsspLh.value, 16.dgsspPw.value, 16.dgsspLw.value,
                16.dghspLw.value, 16.dghspPw.value, 16.dgwspLh.value, 16.dgwspPh.value,
                16.dgsspPxPh, 16.dghspPxLw
            )
        }
        // Qualifier values used: portrait window 400 x 800, landscape window 800 x 400.
        val portrait = listOf(800f, 400f, 400f, 400f, 800f, 400f, 400f, 800f, 800f, 800f)
        // In landscape sLw and hLw swap to the width, 800, and sLh gives the height, 400. The
        // portrait-only swaps (sPh, sPw, hPw, wPh) keep their own qualifier, so hPw stays at the
        // height, 400.
        val landscape = listOf(400f, 400f, 400f, 800f, 800f, 400f, 400f, 800f, 400f, 800f)
        val p = values(400, 800)
        val l = values(800, 400)
        for (i in getters.indices) {
            assertClose(diagonal(16f, portrait[i], 400f, 800f), p[i], "portrait ${getters[i]}")
            assertClose(diagonal(16f, landscape[i], 800f, 400f), l[i], "landscape ${getters[i]}")
        }
    }

    @Test
    fun rotateUsesTheRotationValueOnlyInTheMatchingOrientation() {
        fun values(width: Int, height: Int) = inScene(width, height) {
            listOf(
                16.dgsspRotate(24), 16.dghspRotate(24, finalQualifierResolver = null),
                16.dgwspRotate(24, orientation = Orientation.PORTRAIT),
                16.dgsspRotate(24, DpQualifier.HEIGHT, Orientation.DEFAULT), 16.dgsspRotate(24, orientation = null)
            ).map { it.value }
        }
        // The value and the qualifier value each getter resolves in a portrait and a landscape window.
        val portrait = listOf(16f to 400f, 16f to 800f, 24f to 400f, 24f to 800f, 16f to 400f)
        // By default a rotate value applies in landscape, or in the orientation given; with
        // Orientation.DEFAULT it applies in both. A null orientation never applies it. The
        // qualifier passed applies whenever the rotate value does, so the height gives 800 in
        // portrait and 400 in landscape.
        val landscape = listOf(24f to 400f, 24f to 400f, 16f to 800f, 24f to 400f, 16f to 400f)
        for ((size, expected) in listOf((400 to 800) to portrait, (800 to 400) to landscape)) {
            val (width, height) = size
            values(width, height).forEachIndexed { i, actual ->
                val (value, q) = expected[i]
                assertClose(diagonal(value, q, width.toFloat(), height.toFloat()), actual, "$width x $height #$i")
            }
        }
    }

    @Test
    fun modeUsesTheModeValueOnlyUnderTheMatchingUiMode() {
        fun values(mode: UiModeType) = inScene(400, 800, uiMode = mode) {
            listOf(
                16.dgsspMode(24, UiModeType.TELEVISION),
                16.dghspMode(24, UiModeType.TELEVISION, DpQualifier.WIDTH),
                16.dgwspMode(24, UiModeType.TELEVISION)
            ).map { it.value }
        }
        val normal = values(UiModeType.NORMAL)
        assertClose(diagonal(16f, 400f, 400f, 800f), normal[0])
        // Without the matching mode the WIDTH override is not used, and the height getter keeps
        // the height, 800.
        assertClose(diagonal(16f, 800f, 400f, 800f), normal[1])
        assertClose(diagonal(16f, 400f, 400f, 800f), normal[2])
        val tv = values(UiModeType.TELEVISION)
        assertClose(diagonal(24f, 400f, 400f, 800f), tv[0])
        // Under the matching mode both the value 24 and the WIDTH qualifier, 400, replace the
        // getter's own.
        assertClose(diagonal(24f, 400f, 400f, 800f), tv[1])
        assertClose(diagonal(24f, 400f, 400f, 800f), tv[2])
        // A mode other than the one requested behaves exactly like NORMAL.
        assertEquals(normal, values(UiModeType.CAR))
    }

    @Test
    fun aspectRatioAndCustomSensitivityChangeTheResultAsDefined() {
        val values = inScene(400, 1000) {
            listOf(
                16.toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, true, applyAspectRatio = true, customSensitivityK = 0.5f).value,
                16.toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, true, customSensitivityK = 0.5f).value,
                16.toDynamicDiagonalPx(DpQualifier.HEIGHT, true, Inverter.DEFAULT, applyAspectRatio = true, customSensitivityK = 0.3f),
            )
        }
        // A 400 x 1000 window has a ratio of 2.5, so ln(2.5 / (16 / 9)) is about 0.341. With k =
        // 0.5 the factor is about 1.170, and with k = 0.3 about 1.102.
        assertClose(diagonal(16f, 400f, 400f, 1000f, ratio = 2.5f, k = 0.5f), values[0])
        // Without the aspect correction the custom k has no effect.
        assertClose(diagonal(16f, 400f, 400f, 1000f), values[1])
        assertClose(diagonal(16f, 1000f, 400f, 1000f, ratio = 2.5f, k = 0.3f), values[2])
        // Before a window is laid out it is 0 x 0: the aspect ratio is 1 there, not 0 / 0.
        val unlaid = ScreenConfiguration(0f, 0f, 1)
        // A 0 x 0 window gives a qualifier of 0, so the scaled value is 0. The guard that sets the
        // ratio to 1 keeps the result at 0 rather than NaN.
        assertEquals(0f, calculateDiagonalSpValueCompose(16f, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT, false, true, null, unlaid))
    }

    @Test
    fun rememberDiagonalSpPxHandsBackThePassthroughWhenNotMatched() {
        val values = inScene(400, 800) {
            val density = LocalDensity.current
            val configuration = currentScreenConfiguration()
            val key = DimenCache.buildKey(
                16f, false, false, DimenCache.CalcType.DIAGONAL, DpQualifier.SMALL_WIDTH, null, false,
                DimenCache.ValueType.SP_PX_WITH_SCALE, null
            )
            // The same key and stamp are used twice; only the match flag differs between the two
            // results.
            listOf(false, true).map { match ->
                rememberDiagonalSpPx(
                    key, 2L, null, density, 16f, configuration, DpQualifier.SMALL_WIDTH, Inverter.DEFAULT,
                    fontScale = true, ignoreMultiWindows = false, applyAspectRatio = false, customSensitivityK = null,
                    match = match, passthrough = 7f
                )
            }
        }
        // With match false the computation is skipped and the passthrough 7 is returned as given.
        assertEquals(7f, values[0])
        assertClose(diagonal(16f, 400f, 400f, 800f), values[1])
    }
}
