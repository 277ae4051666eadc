/*
 * Turns one base text size into a Compose text size or pixel value, with optional overrides for UI
 * mode, screen-size qualifier and orientation. Each builder call returns a new immutable instance
 * that carries every earlier setting plus one more override entry, and the entries are kept sorted
 * so that matching is a first-hit scan. At composition time a resolve function reads the current
 * screen configuration, picks the first entry that fits, and passes the chosen value, qualifier,
 * font-scale flag and inverter to the dynamic diagonal conversion. With no matching entry, the
 * base value and the getter's own qualifier are used.
 */
package com.brararix.kmp.compose.diagonal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.TextUnit
import com.brararix.kmp.common.DpQualifier
import com.brararix.kmp.common.DpQualifierEntry
import com.brararix.kmp.common.Inverter
import com.brararix.kmp.common.Orientation
import com.brararix.kmp.common.UiModeType
import com.brararix.kmp.core.currentScreenConfiguration
import com.brararix.kmp.core.currentUiModeType
import com.brararix.kmp.core.scaledEntryRememberStamp
import kotlin.jvm.JvmName
import kotlin.math.max
import kotlin.math.min

/**
 * Immutable: the builder methods never mutate, so a configured instance can be shared across
 * compositions and stored in a remember key without changing under it.
 */
@Stable
class DiagonalSp private constructor(
    private val initialBaseValue: Number,
    private val defaultFontScale: Boolean = true,
    /** Sorted by [CustomSpEntry.priority] then [DpQualifierEntry.value] descending */
    private val sortedCustomEntries: List<CustomSpEntry> = emptyList(),
    private val ignoreMultiWindows: Boolean = false,
    private val applyAspectRatio: Boolean = false,
    private val customSensitivityK: Float? = null
) {
    /**
     * The public entry point. Font scaling starts enabled, there are no overrides, and
     * multi-window and aspect-ratio handling are off. Every builder passes defaultFontScale
     * through unchanged, so it stays true in all instances built from here.
     */
    constructor(initialBaseValue: Number) : this(
        initialBaseValue = initialBaseValue,
        defaultFontScale = true,
        sortedCustomEntries = emptyList(),
        ignoreMultiWindows = false,
        applyAspectRatio = false,
        customSensitivityK = null
    )

    /**
     * Keeps all existing entries and settings and only replaces the multi-window flag.
     */
    fun ignoreMultiWindows(ignore: Boolean = true) = DiagonalSp(
        initialBaseValue, defaultFontScale, sortedCustomEntries, ignore, applyAspectRatio, customSensitivityK
    )

    /**
     * Replaces both the aspect-ratio flag and the sensitivity. Calling aspectRatio(true) with no
     * sensitivity resets a value set earlier back to null.
     */
    fun aspectRatio(enable: Boolean = true, sensitivityK: Float? = null) = DiagonalSp(
        initialBaseValue, defaultFontScale, sortedCustomEntries, ignoreMultiWindows, enable, sensitivityK
    )

    /**
     * Adds one entry and re-sorts the whole list, so the order invariant holds no matter which
     * screen overload was called or in what order.
     */
    private fun reorderEntries(newEntry: CustomSpEntry): List<CustomSpEntry> {
        val combined = sortedCustomEntries + newEntry
        // The lowest priority number comes first. Within the same priority, the larger qualifier
        // threshold comes first, and entries without a qualifier count as 0. Because sortedWith is
        // stable, ties keep insertion order, so the earlier-added entry wins. Example: priority-3
        // entries at 600 and 840 end up ordered 840, 600.
        return combined.sortedWith(
            compareBy<CustomSpEntry> { it.priority }
                .thenByDescending { it.dpQualifierEntry?.value?.toFloat() ?: 0f }
        )
    }

    /**
     * Priority 1 is the most specific override. It needs the UI mode to match and the qualifier to
     * reach qualifierValue, and it also needs the orientation to fit when one is given.
     * finalQualifierResolver, when set, replaces the getter's qualifier for the conversion.
     */
    fun screen(
        uiModeType: UiModeType, qualifierType: DpQualifier, qualifierValue: Number,
        customValue: Number, finalQualifierResolver: DpQualifier? = null,
        orientation: Orientation = Orientation.DEFAULT, inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ) = DiagonalSp(
        initialBaseValue, defaultFontScale,
        reorderEntries(
            CustomSpEntry(
                uiModeType, DpQualifierEntry(qualifierType, qualifierValue), orientation,
                customValue, finalQualifierResolver, priority = 1, inverter, fontScale
            )
        ), ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )

    /**
     * Priority 2 matches on UI mode (and optional orientation) alone, whatever the screen size. It
     * is tried after every priority-1 entry.
     */
    fun screen(
        type: UiModeType, customValue: Number,
        finalQualifierResolver: DpQualifier? = null, orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT, fontScale: Boolean = defaultFontScale
    ) = DiagonalSp(
        initialBaseValue, defaultFontScale,
        reorderEntries(
            CustomSpEntry(
                uiModeType = type, orientation = orientation, customValue = customValue,
                finalQualifierResolver = finalQualifierResolver,
                priority = 2, inverter = inverter, fontScale = fontScale
            )
        ), ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )

    /**
     * Priority 3 matches whenever the chosen qualifier value reaches the threshold, for any UI
     * mode.
     */
    fun screen(
        type: DpQualifier, value: Int, customValue: Number,
        finalQualifierResolver: DpQualifier? = null, orientation: Orientation = Orientation.DEFAULT,
        inverter: Inverter = Inverter.DEFAULT, fontScale: Boolean = defaultFontScale
    ) = DiagonalSp(
        initialBaseValue, defaultFontScale,
        reorderEntries(
            CustomSpEntry(
                dpQualifierEntry = DpQualifierEntry(type, value), orientation = orientation,
                customValue = customValue, finalQualifierResolver = finalQualifierResolver,
                priority = 3, inverter = inverter, fontScale = fontScale
            )
        ), ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )

    /**
     * Priority 4 is the broadest entry: only orientation is checked. With Orientation.DEFAULT it
     * matches every screen, so it acts as a catch-all after every other entry has failed.
     */
    fun screen(
        orientation: Orientation = Orientation.DEFAULT, customValue: Number,
        finalQualifierResolver: DpQualifier? = null, inverter: Inverter = Inverter.DEFAULT,
        fontScale: Boolean = defaultFontScale
    ) = DiagonalSp(
        initialBaseValue, defaultFontScale,
        reorderEntries(
            CustomSpEntry(
                orientation = orientation, customValue = customValue,
                finalQualifierResolver = finalQualifierResolver,
                priority = 4, inverter = inverter, fontScale = fontScale
            )
        ), ignoreMultiWindows, applyAspectRatio, customSensitivityK
    )

    /**
     * Computes the text unit for one getter. The selection below is duplicated in the three
     * sibling resolvers, so a change to the matching rules has to be made in all four.
     */
    @Composable
    private fun resolve(qualifier: DpQualifier): TextUnit {
        val config = currentScreenConfiguration()
        val uiModeType = currentUiModeType
        // Orientation codes: 2 = landscape, 1 = portrait
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        val w = config.screenWidthDp
        val h = config.screenHeightDp
        // A ratio of long side to short side, so it is the same for both orientations. Example:
        // 400x800 gives 2.0. If either side is 0 or negative, it falls back to 1 so there is no
        // division by zero.
        val currentAspectRatio = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        // A single key built from UI mode, configuration, ratio and multi-window flag. When it
        // changes, the match below is recomputed. Otherwise the cached entry is reused across
        // recompositions.
        val entryStamp = scaledEntryRememberStamp(
            uiModeType.ordinal, config, currentAspectRatio, ignoreMultiWindows
        )
        // Keyed on the list too, so reusing this call site with a differently configured instance
        // does not keep a stale match.
        val matchedEntry = remember(entryStamp, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qEntry = entry.dpQualifierEntry
                // A null UI mode on the entry means it is not constrained. Only the priority-1 and
                // priority-2 checks below read this flag.
                val uiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                // Qualifier entries are thresholds: the current value must be at least the entry
                // value. Example: threshold 600 with a current value of 720 matches, but 540 does
                // not. Because the sort puts larger thresholds first, the largest threshold the
                // screen reaches wins.
                if (qEntry != null) {
                    val matches = getQualifierValue(qEntry.type, config) >= qEntry.value.toFloat()
                    (entry.priority == 1 && uiMode && matches && orientation) ||
                            (entry.priority == 3 && matches && orientation)
                } else {
                    (entry.priority == 2 && uiMode && orientation) ||
                            (entry.priority == 4 && orientation)
                }
            }
        }
        // Without a match, every field falls back together: base value, getter qualifier, default
        // font scale and default inverter.
        val spValue = matchedEntry?.customValue ?: initialBaseValue
        val finalValueToUse = spValue
        // A match with no resolver still measures with the getter's own qualifier, so dgssp and
        // dghsp can give different sizes from the same entry.
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val finalFontScale = matchedEntry?.fontScale ?: defaultFontScale
        val finalInverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        return finalValueToUse.toDynamicDiagonalSp(
            finalQualifier, finalFontScale, finalInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * The same selection as resolve, but it returns pixels through toDynamicDiagonalPx instead of
     * a TextUnit.
     */
    @Composable
    private fun resolvePx(qualifier: DpQualifier): Float {
        val config = currentScreenConfiguration()
        val uiModeType = currentUiModeType
        // Orientation codes: 2 = landscape, 1 = portrait
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        val w = config.screenWidthDp
        val h = config.screenHeightDp
        val currentAspectRatio = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        val entryStampPx = scaledEntryRememberStamp(
            uiModeType.ordinal, config, currentAspectRatio, ignoreMultiWindows
        )
        val matchedEntry = remember(entryStampPx, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qEntry = entry.dpQualifierEntry
                val uiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (qEntry != null) {
                    val matches = getQualifierValue(qEntry.type, config) >= qEntry.value.toFloat()
                    (entry.priority == 1 && uiMode && matches && orientation) ||
                            (entry.priority == 3 && matches && orientation)
                } else {
                    (entry.priority == 2 && uiMode && orientation) ||
                            (entry.priority == 4 && orientation)
                }
            }
        }
        val spValue = matchedEntry?.customValue ?: initialBaseValue
        val finalValueToUse = spValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val finalFontScale = matchedEntry?.fontScale ?: defaultFontScale
        val finalInverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        return finalValueToUse.toDynamicDiagonalPx(finalQualifier, finalFontScale, finalInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * The selection matches resolve, but the font-scale setting of the matched entry is never
     * read.
     */
    @Composable
    private fun resolveNoFontScale(qualifier: DpQualifier): TextUnit {
        val config = currentScreenConfiguration()
        val uiModeType = currentUiModeType
        // Orientation codes: 2 = landscape, 1 = portrait
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        val w = config.screenWidthDp
        val h = config.screenHeightDp
        val currentAspectRatioNfs = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        val entryStampNfs = scaledEntryRememberStamp(
            uiModeType.ordinal, config, currentAspectRatioNfs, ignoreMultiWindows
        )
        val matchedEntry = remember(entryStampNfs, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qEntry = entry.dpQualifierEntry
                val uiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (qEntry != null) {
                    val matches = getQualifierValue(qEntry.type, config) >= qEntry.value.toFloat()
                    (entry.priority == 1 && uiMode && matches && orientation) ||
                            (entry.priority == 3 && matches && orientation)
                } else {
                    (entry.priority == 2 && uiMode && orientation) ||
                            (entry.priority == 4 && orientation)
                }
            }
        }
        val spValue = matchedEntry?.customValue ?: initialBaseValue
        val finalValueToUse = spValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val finalInverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        // Font scaling is forced off whatever the entry or default says, so the result does not
        // follow the user's font-size setting.
        return finalValueToUse.toDynamicDiagonalSp(
            finalQualifier, false, finalInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK
        )
    }

    /**
     * The pixel version of resolveNoFontScale, with font scaling also forced off.
     */
    @Composable
    private fun resolveNoFontScalePx(qualifier: DpQualifier): Float {
        val config = currentScreenConfiguration()
        val uiModeType = currentUiModeType
        // Orientation codes: 2 = landscape, 1 = portrait
        val isLandscape = config.orientation == 2
        val isPortrait = config.orientation == 1

        val w = config.screenWidthDp
        val h = config.screenHeightDp
        val currentAspectRatioNfsPx = if (w > 0f && h > 0f) max(w, h) / min(w, h) else 1f

        val entryStampNfsPx = scaledEntryRememberStamp(
            uiModeType.ordinal, config, currentAspectRatioNfsPx, ignoreMultiWindows
        )
        val matchedEntry = remember(entryStampNfsPx, sortedCustomEntries) {
            sortedCustomEntries.firstOrNull { entry ->
                val qEntry = entry.dpQualifierEntry
                val uiMode = entry.uiModeType == null || entry.uiModeType == uiModeType
                val orientation = when (entry.orientation) {
                    Orientation.LANDSCAPE -> isLandscape
                    Orientation.PORTRAIT -> isPortrait
                    else -> true
                }
                if (qEntry != null) {
                    val matches = getQualifierValue(qEntry.type, config) >= qEntry.value.toFloat()
                    (entry.priority == 1 && uiMode && matches && orientation) ||
                            (entry.priority == 3 && matches && orientation)
                } else {
                    (entry.priority == 2 && uiMode && orientation) ||
                            (entry.priority == 4 && orientation)
                }
            }
        }
        val spValue = matchedEntry?.customValue ?: initialBaseValue
        val finalValueToUse = spValue
        val finalQualifier = matchedEntry?.finalQualifierResolver ?: qualifier
        val finalInverter = matchedEntry?.inverter ?: Inverter.DEFAULT
        return finalValueToUse.toDynamicDiagonalPx(finalQualifier, false, finalInverter, ignoreMultiWindows, applyAspectRatio, customSensitivityK)
    }

    /**
     * Each getter fixes only the fallback qualifier: smallest width, height or width. A matched
     * entry's finalQualifierResolver still overrides it. The JvmName keeps the JVM getter names
     * exact.
     */
    @get:JvmName("getDgssp")
    val dgssp: TextUnit @Composable get() = resolve(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getDghsp")
    val dghsp: TextUnit @Composable get() = resolve(DpQualifier.HEIGHT)
    @get:JvmName("getDgwsp")
    val dgwsp: TextUnit @Composable get() = resolve(DpQualifier.WIDTH)

    /**
     * The em-style group routes through resolveNoFontScale, so none of these three getters follows
     * the system font scale.
     */
    @get:JvmName("getDgsem")
    val dgsem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getDghem")
    val dghem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.HEIGHT)
    @get:JvmName("getDgwem")
    val dgwem: TextUnit @Composable get() = resolveNoFontScale(DpQualifier.WIDTH)

    /**
     * Raw pixel floats with font scale applied, for drawing code that needs numbers rather than
     * TextUnit.
     */
    @get:JvmName("getDgsspPx")
    val dgsspPx: Float @Composable get() = resolvePx(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getDghspPx")
    val dghspPx: Float @Composable get() = resolvePx(DpQualifier.HEIGHT)
    @get:JvmName("getDgwspPx")
    val dgwspPx: Float @Composable get() = resolvePx(DpQualifier.WIDTH)

    /**
     * Pixel floats without font scaling. These pair with dgsem, dghem and dgwem in the same way
     * that the font-scaled pixel getters pair with dgssp, dghsp and dgwsp.
     */
    @get:JvmName("getDgsemPx")
    val dgsemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.SMALL_WIDTH)
    @get:JvmName("getDghemPx")
    val dghemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.HEIGHT)
    @get:JvmName("getDgwemPx")
    val dgwemPx: Float @Composable get() = resolveNoFontScalePx(DpQualifier.WIDTH)
}
