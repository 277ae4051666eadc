/*
 * Exercises the process-wide DimenCache through getters rendered in scenes: the hit, miss and
 * eviction counters, the order in which a context, the app's metrics scope and the window supply
 * the screen metrics, the bits of a packed key, and slot collisions. Because DimenCache is a
 * singleton object, every test starts with its counters at zero and ends by restoring the enabled
 * flag and clearing the app-wide metrics. Otherwise one test's state would change the counts and
 * values that the next test expects.
 */
package com.brararix.kmp

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.ImageComposeScene
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.compose.diagonal.dgssp
import com.brararix.kmp.compose.diagonal.dgsspPx
import com.brararix.kmp.compose.diagonal.dgsspi
import com.brararix.kmp.compose.diagonal.toDynamicDiagonalSp
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenCache.CalcType
import com.brararix.kmp.core.DimenCache.ValueType
import com.brararix.kmp.core.LocalBraraRixContext
import com.brararix.kmp.core.MetricsScopeHolder
import com.brararix.kmp.core.ScreenMetrics
import com.brararix.kmp.diagonal.DiagonalFactors
import kotlin.concurrent.atomics.ExperimentalAtomicApi
import kotlin.math.hypot
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

@OptIn(ExperimentalAtomicApi::class)
class DimenCacheTest {
    /**
     * An 800 x 1280 dp screen, larger than any window used here, so values read from the screen
     * differ from values read from the window.
     */
    private val screen = BraraRixContext(800f, 1280f)

    @BeforeTest
    fun diagnosticsOn() {
        DimenCache.diagnosticsEnabled.set(true)
        // The counters are global and keep counting across tests, so each test's expected lists
        // are counted from this reset.
        listOf(DimenCache.hitCount, DimenCache.missCount, DimenCache.evictionCount).forEach { it.store(0L) }
    }

    @AfterTest
    fun restore() {
        DimenCache.diagnosticsEnabled.set(false)
        DimenCache.isEnabled.set(true)
        DimenCache.metricsScope = null
    }

    private fun counts() = listOf(DimenCache.hitCount.load(), DimenCache.missCount.load(), DimenCache.evictionCount.load())

    /**
     * Fixes every flag (portrait, window size, smallest width, no aspect correction, sp with
     * scale), so keys differ only in the value, the inverter and the custom sensitivity.
     */
    private fun key(value: Float, inverter: Inverter? = Inverter.DEFAULT, customK: Float? = null) = DimenCache.buildKey(
        value, false, false, CalcType.DIAGONAL, DpQualifier.SMALL_WIDTH, inverter, false, ValueType.SP_WITH_SCALE, customK
    )

    @Test
    fun cacheMissesThenHitsBypassesCustomKAndForgetsAnOldWindowSize() {
        // The qualifier is the window's smallest width, 400, and the diagonal factor comes from
        // the context's 800 x 1280 screen.
        val expected = diagonal(16f, 400f, 800f, 1280f)
        assertClose(expected, inScene(400, 800, context = screen) { 16.dgssp.value })
        assertEquals(listOf(0L, 1L, 0L), counts())
        assertClose(expected, inScene(400, 800, context = screen) { 16.dgssp.value })
        // A new scene with the same configuration, density and font scale returns early from
        // followConfiguration, so nothing is emptied and the same key hits.
        assertEquals(listOf(1L, 1L, 0L), counts())

        val custom = inScene(400, 800, context = screen) {
            16.toDynamicDiagonalSp(DpQualifier.SMALL_WIDTH, true, customSensitivityK = 0.2f).value
        }
        assertClose(expected, custom)
        // A custom sensitivity moves no counter. Since the aspect correction is off, k does not
        // change the value.
        assertEquals(listOf(1L, 1L, 0L), counts())

        // Same key and same screen partition, but a wider window: the old value must not come back.
        assertClose(diagonal(16f, 500f, 800f, 1280f), inScene(500, 800, context = screen) { 16.dgssp.value })
        // The width of 500 is a new configuration, so followConfiguration empties every partition,
        // the context's included. The old slot is empty rather than overwritten, so this counts as
        // a miss and not as an eviction.
        assertEquals(listOf(1L, 2L, 0L), counts())

        DimenCache.isEnabled.set(false)
        assertClose(diagonal(16f, 500f, 800f, 1280f), inScene(500, 800, context = screen) { 16.dgssp.value })
        // With the cache disabled the value is still computed, but no counter moves.
        assertEquals(listOf(1L, 2L, 0L), counts())
    }

    @Test
    fun contextThenMetricsScopeThenTheWindowGiveTheMetrics() {
        DimenCache.metricsScope = ScreenMetrics(1000f, 2000f)
        val scoped = inScene(400, 800) { listOf(16.dgssp.value, 16.dgsspi.value) }
        assertClose(diagonal(16f, 400f, 1000f, 2000f), scoped[0])
        // The i getter reads the full screen, so its qualifier is the scoped screen's smallest
        // width, 1000.
        assertClose(diagonal(16f, 1000f, 1000f, 2000f), scoped[1])
        // A context takes precedence over the metrics scope, so 800 x 1280 replaces 1000 x 2000.
        val withContext = inScene(400, 800, context = screen) { listOf(16.dgssp.value, 16.dgsspi.value) }
        assertClose(diagonal(16f, 400f, 800f, 1280f), withContext[0])
        assertClose(diagonal(16f, 800f, 800f, 1280f), withContext[1])

        val reference = hypot(360f, 640f)
        // Outside a computation the thread's holder is null, so the scale follows the app's scope.
        assertClose(hypot(1000f, 2000f) / reference, DiagonalFactors.scale)
        // 720 x 1280 is exactly twice 360 x 640, so its diagonal ratio is 2. The thread-local is
        // cleared in finally because it outlives the test on this thread.
        MetricsScopeHolder.current = ScreenMetrics(720f, 1280f)
        try {
            assertClose(2f, DiagonalFactors.scale)
        } finally {
            MetricsScopeHolder.current = null
        }
        DimenCache.metricsScope = null
        // With no scope, the fallback is the last window that followConfiguration saw, 400 x 800.
        assertClose(hypot(400f, 800f) / reference, DiagonalFactors.scale)
        assertClose(diagonal(16f, 400f, 400f, 800f), inScene(400, 800) { 16.dgsspi.value })

        // A new context for the same window and density: sp follows it at once, as px does.
        val context = mutableStateOf(screen)
        var followed = listOf<Float>()
        // Each composition overwrites followed, so after the second render it holds the values for
        // the new context.
        val scene = ImageComposeScene(400, 800) {
            CompositionLocalProvider(LocalBraraRixContext provides context.value) { followed = listOf(16.dgssp.value, 16.dgsspPx) }
        }
        try {
            scene.render()
            context.value = BraraRixContext(1600f, 2560f)
            scene.render()
        } finally {
            scene.close()
        }
        followed.forEach { assertClose(diagonal(16f, 400f, 1600f, 2560f), it) }
    }

    @Test
    fun keysTellEveryInputApartAndMarkCustomKAndInexactValues() {
        val base = key(16f)
        val variants = listOf(
            base, key(17f), key(16f, Inverter.SW_TO_PH), key(16f, customK = 0.5f), key(16f, customK = 0.25f),
            DimenCache.buildKey(16f, true, false, CalcType.DIAGONAL, DpQualifier.SMALL_WIDTH, null, false, ValueType.SP_WITH_SCALE, null),
            DimenCache.buildKey(16f, false, true, CalcType.DIAGONAL, DpQualifier.SMALL_WIDTH, null, false, ValueType.SP_WITH_SCALE, null),
            DimenCache.buildKey(16f, false, false, CalcType.DIAGONAL, DpQualifier.WIDTH, null, false, ValueType.SP_WITH_SCALE, null),
            DimenCache.buildKey(16f, false, false, CalcType.DIAGONAL, DpQualifier.SMALL_WIDTH, null, true, ValueType.SP_WITH_SCALE, null),
            DimenCache.buildKey(16f, false, false, CalcType.DIAGONAL, DpQualifier.SMALL_WIDTH, null, false, ValueType.SP_NO_SCALE, null),
        )
        // Each variant changes one input, so a duplicate here would mean two inputs share bits.
        assertEquals(variants.size, variants.toSet().size)
        // A null inverter is packed as DEFAULT.
        assertEquals(base, key(16f, inverter = null))
        // Without a custom k the whole 32-bit value fits in the key, so even 16.1f never bypasses
        // the cache.
        assertFalse(DimenCache.hasCustomSensitivityKey(base) || DimenCache.shouldBypassCache(key(16.1f)))
        assertTrue(DimenCache.hasCustomSensitivityKey(key(16f, customK = 0.5f)))
        // 16f is a power of two with all mantissa bits clear, so its top 18 bits hold it exactly.
        assertFalse(DimenCache.shouldBypassCache(key(16f, customK = 0.5f)))
        // 16.1f has no short binary form, so bits below the 18 kept ones are set and the key is
        // marked to bypass.
        assertTrue(DimenCache.shouldBypassCache(key(16.1f, customK = 0.5f)))
    }

    @Test
    fun aCollidingKeyEvictsTheSlotAndNonFiniteResultsAreNotStored() {
        val slot = DimenCache.slotFor(key(16f))
        // Searches for the first whole value whose key hashes to the same one of the 256 slots;
        // first throws if none exists below 100000.
        val other = (17..100_000).first { DimenCache.slotFor(key(it.toFloat())) == slot }
        inScene(400, 800) { 16.dgssp; other.dgssp }
        // Both values miss, and the second overwrites the first's slot, which counts as one
        // eviction.
        assertEquals(listOf(0L, 2L, 1L), counts())
        inScene(400, 800) { 16.dgssp }
        // The same configuration does not empty the cache, so 16 misses only because it was
        // evicted, and its write evicts the other value in turn.
        assertEquals(listOf(0L, 3L, 2L), counts())

        // An infinite result is never stored, so both runs miss and the eviction count stays at 2.
        repeat(2) { assertEquals(Float.POSITIVE_INFINITY, inScene(400, 800) { Float.POSITIVE_INFINITY.dgssp.value }) }
        assertEquals(listOf(0L, 5L, 2L), counts())
    }
}
