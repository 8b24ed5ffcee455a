/*
 * Thin helpers over the format cache and the format requests, merged with the other UtilsKt files
 * into one Java class. Almost every fetch goes through the four-argument fetchFormats with the
 * active brand or a given company id. The wrappers differ only in the ifChanged flag and in
 * whether they drop the second, changed, result. ensureFormatsLoaded and fetchUnits check Cache
 * before fetching. fetchStandardSizes feeds the custom formats, the format extras and the units.
 */
@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.content.Context
import app.model.DesignFormat
import app.model.FormatGroup
import app.model.Place
import com.dorderio.app.model.Cache
import com.dorderio.app.model.UnitFilter
import com.dorderio.certificates.R
import com.dorderio.core.util.logThrowable
import app.util.ThemeUtils
import org.json.JSONObject

/*
 * Format groups (campaigns) and formats: the groups a screen shows, the stored order of their
 * entries, and the requests that refresh them.
 */

/** The entry order the user stored for the group or list [id] ("userPrefsKeyFormatOrder<id>"). */
fun getStoredOrder(id: String): MutableList<String> = getUserFormatOrder(id).toMutableList()

fun saveOrder(id: String, order: List<String>) = saveFormatOrder(id, order)

fun getUnitFilter(): UnitFilter = unitFilter

fun getCompanyFlavor(): String = companyFlavor

/**
 * Brings a format list read from the cache into the shape a fetch gives it: the user's custom
 * formats lead as their own group and empty groups are dropped.
 */
fun MutableList<FormatGroup>.normalizeFormats() {
    // Adding runs before the removal, so a group that addMissingFormats leaves empty is dropped as
    // well.
    addMissingFormats(this)
    removeAll { it.formats.isEmpty() }
}

/** Every format of [groups] once, in group order. */
fun flattenFormats(groups: List<FormatGroup>): List<DesignFormat> =
    groups.asSequence().flatMap { it.formats.asSequence() }.distinctBy { it.key }.toList()

/** The leading "All" category of the create screen, holding [formats]. */
fun allFormatsCategory(formats: List<DesignFormat>): FormatGroup = FormatGroup().apply {
    setStringId("ALL_FORMATS")
    setName(ThemeUtils.getString(R.string.all))
    this.formats = formats
}

/** The user's custom formats, sorted by their stored order when [refresh] is set. */
fun loadFormatGroups(refresh: Boolean): List<DesignFormat> = getCustomFormats(refresh)

/** The "CUSTOM_FORMATS" group for [formats]. */
fun formatGroupFrom(formats: List<DesignFormat>): FormatGroup = createCustomFormatGroup(formats)

/** The "PRINTABLE_FORMATS" group for [formats]. */
fun formatGroupsOf(formats: List<DesignFormat>): FormatGroup = createPrintableFormatGroup(formats)

/** The printable formats of these groups. */
fun List<FormatGroup>.filterPrintable(): List<DesignFormat> = getPrintableFormats()

/**
 * Id of the first group that holds printable formats, 0 when there is none; a screen that lists
 * print formats needs the paper measure unit first.
 */
val printFormatId: Long
    get() = if (!isPrintablesEnabled) 0L
    else Cache.getFormats().firstOrNull { group -> group.formats.any { it.hasEnabledFormat() && it.unit != null && it.unit != "px" } }?.id ?: 0L

/**
 * On the JVM an extension's receiver becomes its first parameter. This Java name keeps the
 * extension apart from the four-argument fetchFormats it forwards to.
 */
@JvmName("fetchFormatsFor")
fun Context?.fetchFormats(companyId: String, ifChanged: Boolean, callback: ((Boolean, Boolean) -> Unit)?) =
    fetchFormats(this, companyId, ifChanged, callback)

/** Fetches the formats of the active brand. */
fun fetchFormats(context: Context?, callback: (Boolean) -> Unit) =
    fetchFormats(context, brand, false) { success, _ -> callback(success) }

/** Fetches the formats of the active brand when the cached ones are missing. */
fun fetchMoreFormats(context: Context?, callback: (Boolean) -> Unit) =
    fetchFormats(context, brand, true) { success, _ -> callback(success) }

/** Fetches the format sections of [companyId]; another company's sections become the "more formats". */
fun fetchFormatSections(context: Context?, companyId: String, callback: (Boolean) -> Unit) =
    fetchFormats(context, companyId, false) { success, _ -> callback(success) }

/** The template formats shown before sign-in. */
fun Context.fetchTemplateFormats() = fetchFormats(this, brand, true, null)

/** Loads the formats when nothing is cached yet. */
fun ensureFormatsLoaded(context: Context?, callback: ((Boolean) -> Unit)?) {
    // The callback gets true at once, with no request, only when formats are cached and Cache asks
    // for no update. Otherwise it gets the result of one fetch. A null callback still lets the
    // fetch run.
    if (Cache.hasCachedFormats() && !Cache.needsFormatsUpdate())
        callback?.invoke(true)
    else
        fetchFormats(context, brand, false) { success, _ -> callback?.invoke(success) }
}

/** Fetches the formats again, e.g. after the account changed. */
fun Context?.refreshFormats(callback: ((Boolean) -> Unit)?) =
    fetchFormats(this, brand, false) { success, _ -> callback?.invoke(success) }

/**
 * Refreshes the cached formats and sizes, trying up to [attempts] times before reporting a
 * failure.
 */
fun refreshCache(context: Context?, callback: (Boolean) -> Unit, attempts: Int) {
    // A failure retries at once, with no delay, and counts attempts down. With 3, a failure,
    // failure, success sequence makes three fetches and reports true. With 1 or less, the single
    // fetch's result is final.
    fetchFormats(context, brand, false) { success, _ ->
        if (!success && attempts > 1)
            refreshCache(context, callback, attempts - 1)
        else
            callback(success)
    }
}

/** Downloads the custom and printable sizes, then re-reads the custom formats. */
fun Context?.fetchCustomFormats(callback: (Boolean) -> Unit) {
    // Without a context the callback gets false and no request is made. return callback(false)
    // returns the callback's Unit.
    val context = this ?: return callback(false)
    fetchStandardSizes(context) { success ->
        if (success)
            // The custom formats are re-read only after a successful download. The callback runs
            // in both cases, after that re-read.
            getCustomFormats(true)
        callback(success)
    }
}

/** Loads the per-format extras of the creation config into [Cache.formatExtras]. */
fun Context?.fetchFormatExtras(callback: () -> Unit) {
    val context = this ?: return callback()
    // The lambda ignores the success flag, so the extras are read from the stored creation config
    // either way. callback runs exactly once, including after a parse error.
    fetchStandardSizes(context) {
        try {
            // With no stored config, formatExtras becomes null. A config without format_extras
            // gives an empty object. When parsing throws, the previous value stays.
            Cache.formatExtras = prefs(null).getString("prefsKeyCreationConfig", null)
                ?.let { JSONObject(it).optJSONObject("format_extras") ?: JSONObject() }
        } catch (t: Throwable) {
            logThrowable(t, 5)
        }
        callback()
    }
}

/**
 * Fetches the paper formats, whose response sets the user's measure unit. [onError] gets the
 * failure unless [silent]; [callback] gets the success and whether the sizes changed.
 */
fun fetchPaperFormats(context: Context?, silent: Boolean, onError: ((Throwable?) -> Unit)?, callback: (Boolean, Boolean) -> Unit) {
    // On success only callback runs, with the fetch's changed flag. On failure callback is never
    // called, an error is shown unless silent is set, and onError receives null.
    fetchFormats(context, brand, false) { success, changed ->
        if (success)
            callback(success, changed)
        else {
            if (!silent)
                showError(context)
            onError?.invoke(null)
        }
    }
}

/**
 * Fetches the measurement units with their standard sizes (into the format caches). Unless
 * [updateCache], units already cached answer at once; [callback] gets them and whether they were
 * fetched anew.
 */
fun Context?.fetchUnits(updateCache: Boolean = false, onFailure: (() -> Unit)? = null, callback: (units: List<Place>, changed: Boolean) -> Unit) {
    // There are three outcomes. No context calls onFailure only. A non-empty cache with
    // updateCache false answers synchronously with changed false. Otherwise a fetch answers with
    // changed true, or calls onFailure.
    if (this == null) {
        onFailure?.invoke()
    } else if (!updateCache && Cache.userFormatsCache.isNotEmpty()) {
        callback(Cache.userFormatsCache, false)
    } else {
        fetchStandardSizes(this) { success ->
            if (success) callback(Cache.userFormatsCache, true) else onFailure?.invoke()
        }
    }
}
