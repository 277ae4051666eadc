package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.sp
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.core.BraraRixContext
import com.brararix.kmp.core.DimenCache
import com.brararix.kmp.core.MetricsScopeHolder
import com.brararix.kmp.core.ScreenConfiguration
import com.brararix.kmp.core.rememberDimenSpPx
import kotlin.concurrent.atomics.ExperimentalAtomicApi
import kotlin.concurrent.atomics.fetchAndIncrement

/**
 * Remembers the diagonal sp value converted to pixels, resolving it through [DimenCache]
 * under the metrics of [androidContext] (or the current/fallback metrics when it is null).
 */
@OptIn(ExperimentalAtomicApi::class)
@Composable
fun rememberDiagonalSpPx(
    cacheKey: Long,
    dgsspPxStamp: Long,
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
    passthrough: Float = Float.NaN,
): Float {
    // The remembered value is a lambda, not a number, so nothing is computed here. The lambda is
    // rebuilt only when one of these keys changes. dgsspPxStamp, match and passthrough are not
    // keys; they go straight to rememberDimenSpPx.
    val block = remember(
        cacheKey,
        androidContext,
        baseValue,
        qualifier,
        inverter,
        ignoreMultiWindows,
        applyAspectRatio,
        customSensitivityK,
        configuration,
        fontScale,
        density,
    ) {
        {
            if (androidContext != null) {
                val metrics = DimenCache.metricsFor(androidContext)
                // The cache is used only when it is enabled and the key is neither registered with
                // a custom sensitivity nor marked for bypass. Otherwise every call recomputes.
                if (
                    DimenCache.isEnabled.get() &&
                    !DimenCache.hasCustomSensitivityKey(cacheKey) &&
                    !DimenCache.shouldBypassCache(cacheKey)
                ) {
                    // The per-thread fast slot is reused only when it holds this exact metrics
                    // instance (identity, not equality). Otherwise the partition is looked up
                    // through cacheFor and the slot is replaced.
                    val partition = DimenCache.fastPartitionSlot.get().let { partition ->
                        if (partition.partition === DimenCache.EMPTY_PARTITION || partition.metrics !== metrics) {
                            val cache = DimenCache.cacheFor(metrics)
                            val slot = DimenCache.FastPartitionSlot(metrics, cache)
                            DimenCache.fastPartitionSlot.set(slot)
                            slot
                        } else partition
                    }.partition
                    val slot = DimenCache.slotFor(cacheKey)
                    val entry = partition.entries.get(slot)
                    // A hit needs both a non-empty value and a matching key. Another key hashed to
                    // the same slot counts as a miss and is overwritten below. A result whose raw
                    // bits equal the empty marker's bits can never read back as a hit.
                    if (entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits && entry.key == cacheKey) {
                        if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
                        Float.fromBits(entry.valueBits)
                    } else {
                        if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
                        val previous = MetricsScopeHolder.current
                        // Recomputing under the wrong metrics would give a wrong size. When the
                        // needed metrics are already current, the swap is skipped.
                        val calc = if (previous === metrics) {
                            val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            // With fontScale false, dividing first offsets the font scaling that
                            // sp.toPx applies. For example, 16 / 1.3 ≈ 12.31 sp, which converts
                            // back to roughly 16 sp worth of pixels.
                            val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                            with(density) { sp.toPx() }
                        } else {
                            // The previous metrics are restored in finally, so an exception in the
                            // calculation cannot leave this scope installed for later callers.
                            MetricsScopeHolder.current = metrics
                            try {
                                val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                                val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                                with(density) { sp.toPx() }
                            } finally {
                                MetricsScopeHolder.current = previous
                            }
                        }

                        // Only finite results are stored in the cache
                        if (calc.isFinite()) {
                            // Reaching here with a non-empty entry means a different key occupied
                            // the slot, so it counts as an eviction.
                            if (DimenCache.diagnosticsEnabled.get() && entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
                                DimenCache.evictionCount.fetchAndIncrement()
                            }
                            partition.entries.set(slot, DimenCache.CacheEntry(cacheKey, calc.toRawBits()))
                        }
                        // A non-finite result is still returned, but it is recomputed on every
                        // call because it was never stored.
                        calc
                    }
                } else {
                    // This is the uncached path, with the same metrics swap and restore as the
                    // miss path above.
                    val previous = MetricsScopeHolder.current
                    if (previous === metrics) {
                        val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                        val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                        with(density) { sp.toPx() }
                    } else {
                        MetricsScopeHolder.current = metrics
                        try {
                            val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                            with(density) { sp.toPx() }
                        } finally {
                            MetricsScopeHolder.current = previous
                        }
                    }
                }
            } else {
                // Without a context, the active metricsScope is used if one is set, and the
                // fallback metrics otherwise. The caching rules below match the context branch.
                val metrics = DimenCache.metricsScope ?: DimenCache.fallbackMetrics.get()
                if (
                    DimenCache.isEnabled.get() &&
                    !DimenCache.hasCustomSensitivityKey(cacheKey) &&
                    !DimenCache.shouldBypassCache(cacheKey)
                ) {
                    val partition = DimenCache.fastPartitionSlot.get().let { partition ->
                        if (partition.partition === DimenCache.EMPTY_PARTITION || partition.metrics !== metrics) {
                            val cache = DimenCache.cacheFor(metrics)
                            val slot = DimenCache.FastPartitionSlot(metrics, cache)
                            DimenCache.fastPartitionSlot.set(slot)
                            slot
                        } else partition
                    }.partition
                    val slot = DimenCache.slotFor(cacheKey)
                    val entry = partition.entries.get(slot)
                    if (entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits && entry.key == cacheKey) {
                        if (DimenCache.diagnosticsEnabled.get()) DimenCache.hitCount.fetchAndIncrement()
                        Float.fromBits(entry.valueBits)
                    } else {
                        if (DimenCache.diagnosticsEnabled.get()) DimenCache.missCount.fetchAndIncrement()
                        val previous = MetricsScopeHolder.current
                        val calc = if (previous === metrics) {
                            val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                            with(density) { sp.toPx() }
                        } else {
                            MetricsScopeHolder.current = metrics
                            try {
                                val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                                val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                                with(density) { sp.toPx() }
                            } finally {
                                MetricsScopeHolder.current = previous
                            }
                        }
                        // Only finite results are stored here as well.
                        if (calc.isFinite()) {
                            if (DimenCache.diagnosticsEnabled.get() && entry.valueBits != DimenCache.EMPTY_ENTRY.valueBits) {
                                DimenCache.evictionCount.fetchAndIncrement()
                            }
                            partition.entries.set(slot, DimenCache.CacheEntry(cacheKey, calc.toRawBits()))
                        }
                        calc
                    }
                } else {
                    val previous = MetricsScopeHolder.current
                    if (previous === metrics) {
                        val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                        val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                        with(density) { sp.toPx() }
                    } else {
                        MetricsScopeHolder.current = metrics
                        try {
                            val spVal = calculateDiagonalSpValueCompose(baseValue, qualifier, inverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK, configuration)
                            val sp = if (fontScale) spVal.sp else (spVal / density.fontScale).sp
                            with(density) { sp.toPx() }
                        } finally {
                            MetricsScopeHolder.current = previous
                        }
                    }
                }
            }
        }
    }
    // The block is handed over unevaluated together with the stamp, match and passthrough, and its
    // result is returned as is.
    return rememberDimenSpPx(cacheKey, dgsspPxStamp, match, passthrough, block)
}
