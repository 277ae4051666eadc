package com.brararix.kmp

import androidx.compose.ui.platform.LocalDensity
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.compose.diagonal.DiagonalSp
import kotlin.test.Test

class DiagonalSpTest {
    private val base = DiagonalSp(16)

    // A 400 x 800 dp portrait window: smallest width 400, height 800.
    private fun sp(rule: DiagonalSp, mode: UiModeType = UiModeType.NORMAL) =
        inScene(400, 800, uiMode = mode) { rule.dgssp.value }

    @Test
    fun rulesAreTriedByPriorityThenLargestThresholdWithOrientationFilters() {
        val p4 = base.screen(Orientation.DEFAULT, 10)
        val p3 = p4.screen(DpQualifier.SMALL_WIDTH, 300, 12)
        val p2 = p3.screen(UiModeType.TELEVISION, 14)
        val p1 = p2.screen(UiModeType.TELEVISION, DpQualifier.SMALL_WIDTH, 300, 18)
        assertClose(diagonal(18f, 400f, 400f, 800f), sp(p1, UiModeType.TELEVISION))
        assertClose(diagonal(14f, 400f, 400f, 800f), sp(p2, UiModeType.TELEVISION))
        assertClose(diagonal(12f, 400f, 400f, 800f), sp(p1))
        assertClose(diagonal(10f, 400f, 400f, 800f), sp(p4))

        // Thresholds are inclusive and the largest satisfied one wins, whatever the order given.
        val thresholds = base.screen(DpQualifier.SMALL_WIDTH, 360, 20)
            .screen(DpQualifier.SMALL_WIDTH, 401, 30).screen(DpQualifier.SMALL_WIDTH, 400, 22)
        assertClose(diagonal(22f, 400f, 400f, 800f), sp(thresholds))

        // An orientation rule applies only in its orientation; no match gives the base value, and a
        // rule's own qualifier replaces the getter's.
        assertClose(diagonal(16f, 400f, 400f, 800f), sp(base.screen(Orientation.LANDSCAPE, 30)))
        assertClose(diagonal(30f, 800f, 400f, 800f), sp(base.screen(Orientation.PORTRAIT, 30, DpQualifier.HEIGHT)))
    }

    @Test
    fun emGettersIgnoreTheFontScaleAndPxGettersGivePixels() {
        val rule = base.screen(DpQualifier.HEIGHT, 600, 20)
        fun values(fontScale: Float) = inScene(400, 800, density = 2f, fontScale = fontScale) {
            with(LocalDensity.current) {
                listOf(rule.dgsem.toPx(), rule.dghem.toPx(), rule.dgwemPx, rule.dgsspPx, rule.dghspPx, rule.dgwsp.toPx())
            }
        }
        val large = values(1.5f)
        // 200 x 400 dp: the height rule at 600 does not match, so the base value is used.
        val s = diagonal(16f, 200f, 200f, 400f) * 2f
        val h = diagonal(16f, 400f, 200f, 400f) * 2f
        listOf(s, h, s, s * 1.5f, h * 1.5f, s * 1.5f).forEachIndexed { i, expected -> assertClose(expected, large[i], "$i") }
        val tall = inScene(400, 1400) { listOf(rule.dghsp.value, rule.dghemPx) }
        assertClose(diagonal(20f, 1400f, 400f, 1400f), tall[0])
        assertClose(diagonal(20f, 1400f, 400f, 1400f), tall[1])
    }
}
