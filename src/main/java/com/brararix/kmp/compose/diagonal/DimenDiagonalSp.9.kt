package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.DimenCache.CacheEntry
import com.brararix.kmp.core.DimenCache.FastPartitionSlot
import com.brararix.kmp.core.MetricsScopeHolder
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.layoutRememberStamp
import com.brararix.kmp.core.localBraraRixContext
import com.brararix.kmp.core.rememberDimenSp
import com.brararix.kmp.core.spRememberStamp
import kotlin.concurrent.atomics.ExperimentalAtomicApi
import kotlin.concurrent.atomics.fetchAndIncrement

    @Composable
    fun Number.toDynamicDiagonalSp(
        qualifier: DpQualifier,
        fontScale: Boolean,
        inverter: Inverter = Inverter.DEFAULT,
        ignoreMultiWindows: Boolean = false,
        applyAspectRatio: Boolean = false,
        customSensitivityK: Float? = null
    ): TextUnit {
        val configuration = currentScreenConfiguration()
        val androidContext = localBraraRixContext()
        val density = LocalDensity.current
        // The value type is part of the key, so scaled and unscaled results for the same number
        // never share a slot.
        val key = DimenCache.buildKey(
            this.toFloat(), 
            configuration.orientation == 2, 
            ignoreMultiWindows, 
            DimenCache.CalcType.DIAGONAL, 
            qualifier, 
            inverter, 
            applyAspectRatio, 
            if (fontScale) DimenCache.ValueType.SP_WITH_SCALE else DimenCache.ValueType.SP_NO_SCALE, 
            customSensitivityK
        )
        val spStamp = spRememberStamp(layoutRememberStamp(configuration), density)
        return rememberDiagonalSp(
            key, spStamp, androidContext, density, this.toFloat(), configuration, qualifier, inverter, fontScale, ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * Pure diagonal value calculation (Compose path). Keeps the diagonal math out
     * of the composable so it can be wrapped by [rememberDiagonalSp].
     */
    fun calculateDiagonalSpValueCompose(
        baseValue: Float,
        qualifier: DpQualifier,
        inverter: Inverter,
        ignoreMultiWindows: Boolean,
        applyAspectRatio: Boolean,
        customSensitivityK: Float?,
        configuration: ScreenConfiguration
    ): Float = calculateDiagonalDpCompose(baseValue, configuration, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)

    /**
     * Diagonal `Number.sp`, Compose path: memoized single cache lookup keyed by `cacheKey` and
     * `spStamp` → diagonal math on miss (scoping `MetricsScopeHolder` to the resolved metrics,
     * taken from `androidContext` when non-null, so the cache and recompute read the same metrics).
     * With `fontScale` false the raw value is divided by `density.fontScale`.
     */
    @OptIn(ExperimentalAtomicApi::class)
    @Composable
    @PublishedApi
    internal fun rememberDiagonalSp(
        cacheKey: Long,
        spStamp: Long,
        androidContext: BraraRixContext?,
        density: Density,
        baseValue: Float,
        configuration: ScreenConfiguration,
        qualifier: DpQualifier,
        inverter: Inverter,
        fontScale: Boolean,
        ignoreMultiWindows: Boolean,
        applyAspectRatio: Boolean,
        customSensitivityK: Float?,
        match: Boolean = true,
        passthrough: TextUnit = TextUnit.Unspecified
    ): TextUnit {
        return rememberDimenSp(cacheKey, spStamp, match, passthrough) {
            // Single slot read in the partition of the resolved metrics; non-finite results
            // are returned without being stored.
            val cache = DimenCache
            // This follows the same order the math reads through MetricsScopeHolder: the explicit
            // context first, then the active scope, then the fallback.
            val resolvedMetrics = if (androidContext != null) cache.metricsFor(androidContext) else (cache.metricsScope ?: cache.fallbackMetrics.get())
            // When caching is off or bypassed for this key, the value is computed every time and
            // only the outer remember keeps it.
            val value = if (cache.isEnabled.get() && !cache.hasCustomSensitivityKey(cacheKey) && !cache.shouldBypassCache(cacheKey)) {
                var partitionSlot = cache.fastPartitionSlot.get()
                // Metrics are compared by identity, so an equal but distinct metrics object still
                // rebuilds the slot and calls cacheFor again.
                if (partitionSlot.partition === cache.EMPTY_PARTITION || partitionSlot.metrics !== resolvedMetrics) {
                    partitionSlot = FastPartitionSlot(resolvedMetrics, cache.cacheFor(resolvedMetrics))
                    // The slot is published so later calls with the same metrics skip the cacheFor
                    // lookup.
                    cache.fastPartitionSlot.set(partitionSlot)
                }
                val partCache = partitionSlot.partition
                val index = cache.slotFor(cacheKey)
                val existing = partCache.entries[index]
                // slotFor can map several keys to one index, so a hit needs a non-empty slot whose
                // stored key equals this key.
                if (existing.valueBits != cache.EMPTY_ENTRY.valueBits && existing.key == cacheKey) {
                    if (cache.diagnosticsEnabled.get()) cache.hitCount.fetchAndIncrement()
                    Float.fromBits(existing.valueBits)
                } else {
                    if (cache.diagnosticsEnabled.get()) cache.missCount.fetchAndIncrement()
                    val previousMetrics = MetricsScopeHolder.current
                    // The scope is swapped only when it differs. The finally block puts the
                    // previous metrics back even if the math throws, so later reads are not left
                    // on these metrics.
                    val computed = if (previousMetrics === resolvedMetrics) {
                        val baseDiag = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                        // With fontScale off, dividing by fontScale cancels the scaling that sp
                        // later applies. For example, 16 at fontScale 1.25 becomes 12.8 sp and
                        // renders like 16 unscaled.
                        if (fontScale) baseDiag else baseDiag / density.fontScale
                    } else {
                        MetricsScopeHolder.current = resolvedMetrics
                        try {
                            val baseDiag = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            if (fontScale) baseDiag else baseDiag / density.fontScale
                        } finally {
                            MetricsScopeHolder.current = previousMetrics
                        }
                    }
                    if (computed.isFinite()) {
                        // An eviction is counted only when a non-empty slot, holding a colliding
                        // or stale entry, gets overwritten, and only while diagnostics are on.
                        if (cache.diagnosticsEnabled.get() && existing.valueBits != cache.EMPTY_ENTRY.valueBits) {
                            cache.evictionCount.fetchAndIncrement()
                        }
                        partCache.entries[index] = CacheEntry(cacheKey, computed.toRawBits())
                    }
                    computed
                }
            } else {
                val previousMetrics = MetricsScopeHolder.current
                if (previousMetrics === resolvedMetrics) {
                    val baseDiag = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                    if (fontScale) baseDiag else baseDiag / density.fontScale
                } else {
                    MetricsScopeHolder.current = resolvedMetrics
                    try {
                        val baseDiag = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                        if (fontScale) baseDiag else baseDiag / density.fontScale
                    } finally {
                        MetricsScopeHolder.current = previousMetrics
                    }
                }
            }
            value.sp
        }
    }
