package com.dorderio.app.utilities

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import c6.w_2
import c6.x_2
import com.dorderio.app.model.Cache
import com.dorderio.app.model.LayoutFormat
import app.model.PromoApp
import com.dorderio.app.model.Size
import com.dorderio.app.network.FirestarterK
import app.resources.EnvironmentConfig
import app.util.Prefs
import app.util.ThemeUtils
import com.dorderio.app.utilities.test.companyPicker
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompatSelector
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getToolbarActivity
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.toLowerUs
import com.google.gson.reflect.TypeToken
import de.greenrobot.event.EventBus
import de.greenrobot.event.EventBusException
import e3.l_2
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.max
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reading this before it is assigned throws UninitializedPropertyAccessException.
 */
lateinit var httpClient: OkHttpClient

lateinit var pattern: Pattern

fun String.parseFontWeight(asIs: Boolean = false): String {
    // Unless asIs is set, everything but letters and digits is stripped and the text is
    // lowercased. For example, "Extra-Bold Italic" becomes "extrabolditalic", which returns
    // "800italic".
    val halfWeightInParts = if (asIs) this else trim().replace("[^\\d\\p{L}]".toRegex(), "").toLowerUs()
    val weight = when {
        halfWeightInParts.isEmpty() -> 400
        halfWeightInParts.contains("100") ||
                halfWeightInParts.contains("thin") ||
                halfWeightInParts.contains("hairline") ->
            100
        // This comes before 300 and 900 so that "ultralight" and "extralight" are not caught by
        // "light" or "ultra".
        halfWeightInParts.contains("200") ||
                halfWeightInParts.contains("ultralight") ||
                halfWeightInParts.contains("extralight") ->
            200
        halfWeightInParts.contains("300") || halfWeightInParts.contains("light") -> 300
        halfWeightInParts.contains("400") ||
                halfWeightInParts.contains("regular") ||
                halfWeightInParts.contains("normal") ||
                halfWeightInParts.contains("book") ||
                halfWeightInParts.contains("roman") ->
            400
        halfWeightInParts.contains("500") || halfWeightInParts.contains("medium") -> 500
        // This comes before 700 so that "semibold" and "demibold" are not read as "bold".
        halfWeightInParts.contains("600") ||
                halfWeightInParts.contains("semibold") ||
                halfWeightInParts.contains("demibold") ->
            600
        // This must stay ahead of the 900 and 700 branches. Otherwise "extrabold" would match
        // "bold" at 700, and "extrablack" must resolve to 800, not 900.
        halfWeightInParts.contains("800") ||
                halfWeightInParts.contains("extrabold") ||
                halfWeightInParts.startsWith("extra") ->
            800
        halfWeightInParts.contains("900") ||
                halfWeightInParts.contains("black") ||
                halfWeightInParts.contains("heavy") ||
                halfWeightInParts.contains("ultra") ->
            900
        halfWeightInParts.contains("700") ||
                halfWeightInParts.contains("bold") ||
                halfWeightInParts.startsWith("extra") ->
            700
        else -> {
            l_2.n("UNPARSED STYLE: $halfWeightInParts")
            400
        }
    }

    // "obl" also matches "oblique". The suffix is added to whatever weight was found, including
    // the 400 default.
    return if (halfWeightInParts.contains("italic") || halfWeightInParts.contains("obl"))
        "${weight}italic"
    else
        weight.toString()
}

fun changeCompany(
    companyId: Int,
    context: Context,
    callback: ((Boolean) -> Unit)? = null,
    vararg changes: Pair<String, Any>
) {
    context.getToolbarActivity()?.let {
        // The progress dialog cannot be dismissed, so the user cannot act while the company is
        // still switching.
        it.showOrUpdateProgress(R.string.processing)
        it.dialog?.setCanceledOnTouchOutside(false)
        it.dialog?.setCancelable(false)
    }

    fetchCompany(context, companyId, ChangeCompanyCallback(companyId, context, callback, changes))
}

fun getUserFormatOrder(id: String): List<String> =
        Prefs.getJson(prefs, "userPrefsKeyFormatOrder$id", object : TypeToken<List<String>>() {})

fun Fragment.showAccountRequired(@StringRes message: Int? = R.string.this_feature_requires_an_account_sign_up_for_free) {
    activity?.redirectToSignUp(message, null)
}

fun JSONArray.toList(): ArrayList<Any> {
    val list = ArrayList<Any>()
    for (i in 0 until length()) {
        // Nested arrays and objects are converted recursively. JSONObject.NULL entries are kept as
        // they are.
        var value = get(i)
        if (value is JSONArray)
            value = value.toList()
        else if (value is JSONObject)
            value = value.toMap()
        list.add(value)
    }
    return list
}

fun ToolbarActivity.changeCompany() {
    // The default company is always appended, so the picker also offers it.
    val list = (Cache.COMPANIES ?: emptyList()) + getDefaultCompany()
    if (list.isEmpty()) {
        showRequestErrorToast()
    } else {
        companyPicker.companyList.set(
            alertCompatSelector(
                ThemeUtils.getString(R.string.log_in_as_user_of),
                list.map { it.name },
                indexedCallback = {
                    val id = list[it].id

                    if (id != getActiveCompanyId())
                        changeCompany(id, this@changeCompany, null)
                }
            ).showAlertDialog()?.findViewById<View>(com.facebook.R.id.select_dialog_listview)
        )
    }
}

fun getFormatsMatchingSizeFromFormats(
    size: Size,
    formats: ArrayList<LayoutFormat>,
    currentUnits: String = "px",
    currentDpi: Float = 96f,
    strict: Boolean = false
): ArrayList<LayoutFormat> {
    l_2.v("getFormatsMatchingSizeFromFormats size: $size")
    // A tolerance of 1 unit in strict mode or 2 otherwise, expressed in inches.
    val dimensionThresholdInInches = convertToInches(currentUnits, if (strict) 1f else 2f, currentDpi)
    val matchers = ArrayList<LayoutFormat>()

    formats.filterTo(matchers) {
        // A format with a null unit throws here.
        val widthInInches = convertToInches(currentUnits, convertUnit(it.unit!!, it.width, currentDpi), currentDpi)
        val heightInInches = convertToInches(currentUnits, convertUnit(it.unit!!, it.height, currentDpi), currentDpi)

        abs(size.width - widthInInches) < dimensionThresholdInInches &&
        abs(size.height - heightInInches) < dimensionThresholdInInches
    }

    if (matchers.isEmpty() && !strict) {
        // No close match: take formats of similar proportions and resize copies of them to the requested size
        val scale = 1f / max(size.width, size.height)
        formats.asSequence()
                .filter {
                    val width = convertToInches(currentUnits, convertUnit(it.unit!!, it.width, currentDpi), currentDpi)
                    val height = convertToInches(currentUnits, convertUnit(it.unit!!, it.height, currentDpi), currentDpi)

                    abs(width / height - size.width / size.height) < scale
                }
                .forEach { matchers.add(it.clone()) }

        // This loop only touches fallback entries, because it runs only when the first pass found
        // nothing.
        for (format in matchers) {
            format.width = size.width
            format.height = size.height
            format.unit = currentUnits
        }
    }

    // Results are ordered from the smallest area to the largest.
    matchers.sortBy { it.width * it.height }

    return matchers
}

fun String.replaceSizeSegment(check: String): String = when {
    contains(check) -> this
    // Only the first listed segment that is present gets replaced. The check guard skips a segment
    // that equals the target.
    check != "/1754/" && contains("/1754/") -> replace("/1754/", check)
    check != "/877/" && contains("/877/") -> replace("/877/", check)
    check != "/344/" && contains("/344/") -> replace("/344/", check)
    check != "/344x344/" && contains("/344x344/") -> replace("/344x344/", check)
    check != "/original/" && contains("/original/") -> replace("/original/", check)
    check != "/42x42/" && contains("/42x42/") -> replace("/42x42/", check)
    else -> this
}

fun JSONObject.toMap(): HashMap<String, Any> {
    // A HashMap does not keep the key order of the JSON.
    val map = HashMap<String, Any>()
    val keysItr = keys()
    while (keysItr.hasNext()) {
        val key = keysItr.next()
        var value = get(key)
        if (value is JSONArray)
            value = value.toList()
        else if (value is JSONObject)
            value = value.toMap()
        map[key] = value
    }
    return map
}

fun Context.checkForNewNotifications(callback: ((Boolean) -> Unit)? = null, force: Boolean = false) =
        applicationContext.let {
            FirestarterK(it, "inkive/checknotifications", cb = CheckNotificationsCallback(it, callback, force))
        }

fun hasProfessionalPrint(
        profile: JSONObject? = null
) =
    !isCompanyFlow || profile?.optJSONObject("addons")?.optJSONObject("my_designs")?.optJSONArray("features")
            ?.toString()?.fromJsonSafely(object : TypeToken<Set<String>>() {}, "").orEmpty().contains("professional_print")

fun String.replaceImageFolder(check: String): String = when {
    // A URL that already has the target folder is returned unchanged. Otherwise only the first
    // folder in this order is swapped.
    contains(check) -> this
    contains("/original/") -> replace("/original/", check)
    contains("/largeweb/") -> replace("/largeweb/", check)
    contains("/web/") -> replace("/web/", check)
    contains("/tab/") -> replace("/tab/", check)
    contains("/mobile/") -> replace("/mobile/", check)
    contains("/thumb/") -> replace("/thumb/", check)
    contains("/bigthumb/") -> replace("/bigthumb/", check)
    contains("/smallthumb/") -> replace("/smallthumb/", check)
    contains("/smallweb/") -> replace("/smallweb/", check)
    contains("/smalltab/") -> replace("/smalltab/", check)
    contains("/smallmobile/") -> replace("/smallmobile/", check)
    // With no known folder, the target is inserted after ".com". For example, "/thumb/" gives
    // ".com/thumb/repository/".
    contains(".com/repository/") -> replace(".com/repository/", ".com${check}repository/")
    else -> this
}

fun JSONArray.toMultiMap(): LinkedHashMap<String, MutableList<JSONObject>> {
    // A LinkedHashMap keeps the groups in the order their "type" first appears. Objects without a
    // type share one group.
    val map = LinkedHashMap<String, MutableList<JSONObject>>()
    forEachJsonObject { json ->
        map.getOrPut(json.optString("type")) { ArrayList() }.add(json)
    }
    return map
}

fun cleanOurAds() {
    Cache.colorPalettes?.also {
        // Any existing "upgrade" entry is removed before the new one is inserted, so exactly one
        // exists and it sits first.
        it.removeAll { app -> app.id == "upgrade" }

        if (isDorderioCert && !hasMicroApp)
            it.removeAll { app -> app.isMicroApp }

        it.add(0, PromoApp().apply {
            id = "upgrade"

            val trialDays = getAnnualFreeTrial(false)
            // The trial call to action is used only when some trial days are offered.
            localizedCta = if (trialDays > 0) {
                ThemeUtils.getQuantityString(R.plurals.p_try_pro_plus_for_d_days, trialDays)
            } else {
                ThemeUtils.getString(R.string.upgrade_now)
            }

            localizedTitle = if (hasMicroApp || isVideoCert || isBackgroundRemoverUnlocked) {
                ThemeUtils.getStringFormatted(
                    R.string.ready_to_take_your_s_to_the_next_level_q, ThemeUtils.getString(R.string.app_creation_name)
                )
            } else if (isDorderioCert) {
                ThemeUtils.getString(R.string.ready_to_create_beautiful_graphics_10x_faster_q)
            } else if (isPdfCert) {
                ThemeUtils.getString(
                    if (isFreePdfImports) {
                        R.string.import_edit_and_download_as_many_pdfs_as_you_like
                    } else {
                        R.string.ready_to_import_and_edit_unlimited_pdfs_q
                    }
                )
            } else
                ""
        })
    }
}

fun String.parseUrl(): w_2 = x_2.a_2.a(this, EnvironmentConfig.jsonMediaType)

// Registers the receiver with the event bus once; registration errors from the bus are only logged
fun Any.registerEventBus() {
    if (!EventBus.getDefault().isRegistered(this)) {
        try {
            EventBus.getDefault().register(this)
        } catch (t: Throwable) {
            // Failures other than event-bus registration errors still propagate.
            if (t !is EventBusException) throw t
            l_2.L1(3, l_2.b1(t))
        }
    }
}

fun JSONArray.toStringList(): ArrayList<String> =
        (0 until length()).mapNotNullTo(ArrayList()) { optStringOrNull(it) }

fun clearPdfData(uri: String) =
        synchronized(prefs) {
            prefs.edit2 {
                Prefs.getJson(prefs, "prefsKeyPdfUrls", object : TypeToken<MutableList<String>>() {}).let { pdfUrls ->
                    if (pdfUrls.remove(uri))
                        Prefs.putJson(this, "prefsKeyPdfUrls", pdfUrls, object : TypeToken<MutableList<String>>() {})
                }

                // A local uri is its own file path. An http URL maps to the path stored for it.
                val filePath = if (!uri.isHttpUrl()) uri else Prefs.getString(prefs, "prefsKeyPdfFilePathForUrl_$uri")

                // Per-URL keys, including those for every export endpoint, exist only for http
                // sources.
                if (uri.isHttpUrl()) {
                    remove("prefsKeyPdfFlattenedForUrl_$uri")
                    remove("prefsKeyPdfStrippedForUrl_$uri")
                    remove("prefsKeyPdfSwappedFontsForUrl_$uri")
                    remove("prefsKeyPdfRealFontsForUrl_$uri")
                    remove("prefsKeyPdfLinkedFontsForUrl_$uri")
                    remove("prefsKeyPdfReadyForSubmissionForUrl_$uri")
                    remove("prefsKeyPdfNotEmbeddedFontsForUrl_$uri")
                    remove("prefsKeyPdfMissingFontsForUrl_$uri")
                    remove("prefsKeyPdfPresentFontsForUrl_$uri")
                    remove("prefsKeyPdfEquivalentFontsForUrl_$uri")
                    remove("prefsKeyPdfUnsafeFontsForUrl_$uri")
                    remove("prefsKeyPdfFontReplaceMapForUrl_$uri")
                    remove("prefsKeyPdfProject_$uri")
                    remove("prefsKeyLastReuploadForUrl_$uri")

                    ExportFormat.values().forEach {
                        val endpoint = it.conversionEndpoint

                        remove("prefsKeyExportedUrlForSourceUrlAndEndpoint_%1\$s_%2\$s".format(uri, endpoint))
                        remove("prefsKeyLastConversionForSourceUrlAndEndpoint_%1\$s_%2\$s".format(uri, endpoint))
                    }
                }

                remove("prefsKeyPdfConversionForPath_$filePath")
                remove("prefsKeyPdfPasswordForPath_$filePath")
                remove("prefsKeyPdfFolderIdForPath_$filePath")
                remove("prefsKeyPdfFormatForPath_$filePath")
                remove("prefsKeyPdfBleedForPath_$filePath")
                remove("prefsKeyPdfSlugForPath_$filePath")
                remove("prefsKeyUrlForPath_$filePath")

                uri.doAsyncDefault {
                    clearPdfContent(filePath)
                }

                // commit() writes synchronously while the lock is still held.
                commit()
            }
        }
