package com.brararix.kmp.core

import androidx.compose.ui.unit.Density
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.Inverter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.concurrent.atomics.AtomicLong
import kotlin.concurrent.atomics.ExperimentalAtomicApi

/**
 * Cache of computed dimension values: one fixed-size partition per [ScreenMetrics], each slot
 * holding one key and the raw bits of its value. Only finite values are stored.
 */
@OptIn(ExperimentalAtomicApi::class)
object DimenCache {
    private const val SLOT_BITS = 8
    private const val CUSTOM_K_BIT = 1L shl 63
    private const val BYPASS_BIT = 1L shl 62

    enum class CalcType { DIAGONAL }

    enum class ValueType { SP_WITH_SCALE, SP_NO_SCALE, SP_PX_WITH_SCALE, SP_PX_NO_SCALE }

    class CacheEntry(val key: Long, val valueBits: Int)

    /** Marks an empty slot; its value bits are a NaN pattern, which no stored value has. */
    val EMPTY_ENTRY = CacheEntry(0L, Float.NaN.toRawBits())

    class Partition {
        val entries = Array(1 shl SLOT_BITS) { EMPTY_ENTRY }
    }

    /** Stands in the per-thread slot until a partition has been looked up. */
    val EMPTY_PARTITION = Partition()

    class FastPartitionSlot(val metrics: ScreenMetrics?, val partition: Partition)

    /** The partition last used on this thread, with the metrics it belongs to. */
    val fastPartitionSlot: ThreadLocal<FastPartitionSlot> =
        ThreadLocal.withInitial { FastPartitionSlot(null, EMPTY_PARTITION) }

    val isEnabled = AtomicBoolean(true)
    val diagnosticsEnabled = AtomicBoolean(false)
    val hitCount = AtomicLong(0L)
    val missCount = AtomicLong(0L)
    val evictionCount = AtomicLong(0L)

    /** Metrics set by the app for every computation without a [BraraRixContext]. */
    @Volatile
    var metricsScope: ScreenMetrics? = null

    /** Without a context the window is the screen, so these follow the current configuration. */
    val fallbackMetrics = AtomicReference(ScreenMetrics(360f, 640f))

    private val partitions = ConcurrentHashMap<ScreenMetrics, Partition>()
    private val contextMetrics = ConcurrentHashMap<BraraRixContext, ScreenMetrics>()
    private val lastSeen = AtomicReference<Triple<ScreenConfiguration, Float, Float>?>(null)

    /** The metrics the diagonal math reads: the computation's scope, the app's, or the fallback. */
    val currentMetrics: ScreenMetrics
        get() = MetricsScopeHolder.current ?: metricsScope ?: fallbackMetrics.get()

    /** The metrics of [context]'s screen; one instance, and so one partition, per screen size. */
    fun metricsFor(context: BraraRixContext): ScreenMetrics =
        contextMetrics.computeIfAbsent(context) { ScreenMetrics(it.screenWidthDp, it.screenHeightDp) }

    fun cacheFor(metrics: ScreenMetrics): Partition = partitions.computeIfAbsent(metrics) { Partition() }

    fun slotFor(key: Long): Int = ((key * -7046029254386353131L) ushr (64 - SLOT_BITS)).toInt()

    /**
     * Moves the fallback metrics to the window's size. A new window size, density or font scale
     * empties every partition, since the key holds none of them: no value computed for the old
     * ones comes back.
     */
    fun followConfiguration(configuration: ScreenConfiguration, density: Density) {
        val last = lastSeen.get()
        if (last != null && last.first == configuration && last.second == density.density && last.third == density.fontScale) {
            return
        }
        lastSeen.set(Triple(configuration, density.density, density.fontScale))
        val fallback = fallbackMetrics.get()
        if (fallback.screenWidthDp != configuration.screenWidthDp || fallback.screenHeightDp != configuration.screenHeightDp) {
            fallbackMetrics.set(ScreenMetrics(configuration.screenWidthDp, configuration.screenHeightDp))
            partitions.remove(fallback)
        }
        // Partitions still in use stay in the map (a thread's fast slot may hold one), emptied.
        partitions.values.forEach { it.entries.fill(EMPTY_ENTRY) }
    }

    /**
     * Packs the inputs of one value into a key. The flags take the low 12 bits and the value's raw
     * bits the 32 above them. With [customK] the payload holds its raw bits and only the top 18 bits
     * of the value; a value that does not fit them marks the key to bypass the cache.
     */
    fun buildKey(
        value: Float,
        isLandscape: Boolean,
        ignoreMultiWindows: Boolean,
        calcType: CalcType,
        qualifier: DpQualifier,
        inverter: Inverter?,
        applyAspectRatio: Boolean,
        valueType: ValueType,
        customK: Float?
    ): Long {
        val flags = (if (isLandscape) 1L else 0L) or
            (if (ignoreMultiWindows) 2L else 0L) or
            (if (applyAspectRatio) 4L else 0L) or
            (calcType.ordinal.toLong() shl 3) or
            (qualifier.ordinal.toLong() shl 4) or
            ((inverter ?: Inverter.DEFAULT).ordinal.toLong() shl 6) or
            (valueType.ordinal.toLong() shl 10)
        val valueBits = value.toRawBits().toLong() and 0xFFFFFFFFL
        if (customK == null) return flags or (valueBits shl 12)
        val kBits = customK.toRawBits().toLong() and 0xFFFFFFFFL
        val bypass = if (valueBits and 0x3FFFL != 0L) BYPASS_BIT else 0L
        return flags or (kBits shl 12) or ((valueBits ushr 14) shl 44) or CUSTOM_K_BIT or bypass
    }

    fun hasCustomSensitivityKey(key: Long): Boolean = key and CUSTOM_K_BIT != 0L

    fun shouldBypassCache(key: Long): Boolean = key and BYPASS_BIT != 0L
}
