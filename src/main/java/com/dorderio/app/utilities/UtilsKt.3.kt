package com.dorderio.app.utilities

import android.content.Context
import android.util.LongSparseArray
import androidx.fragment.app.FragmentActivity
import app.networkcheck.ApiResponse
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.app.model.resolveUrl
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.clearSystemUiVisibility
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.setSystemUiLightMode
import com.dorderio.core.util.toLocaleCase
import com.dorderio.core.util.toUpperUs
import com.google.gson.reflect.TypeToken
import app.resources.EnvironmentConfig
import app.util.Prefs
import app.util.ThemeUtils
import html.fromHtml
import logging.Logger2
import app.model.Company
import models.Format2
import app.billing2.ProjectTypeToken
import app.billing2.StringListTypeToken2
import java.util.Locale
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@JvmField
var httpClient: OkHttpClient? = null

/** Fetches the campaigns as well as the formats and standardSizes. */
fun fetchCampaignsFormatsSizesExpenses(context: Context, companyId: String, from: String?, specificUrl: String?,
                                       callback: ((success: Boolean, updated: Boolean) -> Unit)?, force: Boolean) {
    val isCompanyFlow = isCompanyFlow()

    var updatedCampaigns = false
    var updatedFormats = false
    var updatedSizes = false
    // Each flag starts true when its part needs no fetch, so the callback waits only for the
    // requests actually started. Sizes are skipped when all three caches hold data. Expenses are
    // skipped in the company flow or when logged in. The final fallback fetch runs only when
    // logged out.
    var cachedStandardSizes = Cache.userFormatsCache.isNotEmpty() &&
        Cache.companyFormatsCache.isNotEmpty() &&
        Cache.printSizes.isNotEmpty()
    var fetchedDefaultSizes = isCompanyFlow || !isNotLoggedIn()
    var done = !isNotLoggedIn()
    var formats: Any? = null
    val formatCategories = LongSparseArray<Any?>()

    val cachedFormats = if (force)
        Prefs.getString(Prefs.getPreferences(null), "prefsKeyFormatsCacheFor_$companyId${Cache.keySuffix}") else
        null

    val loggedIn = !isNotLoggedIn()

    val campaignsRequest = resolveUrl("brand/companies/%s/campaigns?consume".format(companyId), "=true")
    val formatsRequest = resolveUrl("brand/companies/%s/formats?consume".format(companyId), "=true")

    // Each request marks its part as done; the callback runs once all parts are in
    FirestarterK<JSONArray>(context, campaignsRequest.first, baseUrl = campaignsRequest.second, allowFakeIds = loggedIn) { response ->
        if (response.result != null) {
            updatedCampaigns = true
            // Whichever successful response arrives last triggers success. Any single failure
            // reports (false, false) straight away.
            if (updatedFormats && cachedStandardSizes && fetchedDefaultSizes && done)
                callback?.invoke(true, updatedSizes)
        } else
            callback?.invoke(false, false)
    }

    FirestarterK<JSONArray>(context, formatsRequest.first, baseUrl = formatsRequest.second, allowFakeIds = loggedIn) { response ->
        if (response.result != null) {
            formats = response.result
            updatedFormats = true
            if (updatedCampaigns && cachedStandardSizes && fetchedDefaultSizes && done)
                callback?.invoke(true, updatedSizes)
        } else
            callback?.invoke(false, false)
    }

    if (!cachedStandardSizes)
        fetchStandardSizes(context) { success ->
            if (success) {
                cachedStandardSizes = true
                updatedSizes = true
                if (updatedCampaigns && updatedFormats && fetchedDefaultSizes && done)
                    callback?.invoke(true, updatedSizes)
            } else
                callback?.invoke(false, false)
        }

    if (!fetchedDefaultSizes)
        fetchExpenses(context) { success, _ ->
            if (success) {
                fetchedDefaultSizes = true
                if (updatedCampaigns && updatedFormats && cachedStandardSizes && done)
                    callback?.invoke(true, updatedSizes)
            } else
                callback?.invoke(false, false)
        }

    if (!done)
        fetchWithFallback(context, forceRefresh = true) { success, _ ->
            if (success) {
                done = true
                if (updatedCampaigns && updatedFormats && cachedStandardSizes && fetchedDefaultSizes)
                    callback?.invoke(true, updatedSizes)
            } else
                callback?.invoke(false, false)
        }
}

fun saveCustomFormats(formats: List<Format2>) {
    Prefs.put(Prefs.edit(Prefs.getPreferences(userId)), "userPrefsKeyCustomFormats", formats, object : TypeToken<List<Format2>>() {})
        .apply()
}

fun fetchCompany(context: Context, companyId: Int, callback: ((company: Company?, response: ApiResponse<out JSONObject>?) -> Unit)?) {
    // Company id 1 resolves to defaultCompany without a request, and the response passed on is
    // null.
    if (companyId != 1) {
        val url = "brand/companies/$companyId"

        FirestarterK<JSONObject>(context, url, baseUrl = EnvironmentConfig.apiBaseUrl()) { response ->
            val joCompany = response.result
            val company = joCompany?.let { Company(it) }

            // Only a successfully parsed company is cached under its id. Failures still reach the
            // callback with a null company.
            if (company != null)
                Prefs.putValue(Prefs.getPreferences(null), "prefsKeyCompanyByIdFor_$companyId", company, null)

            callback?.invoke(company, response)
        }
    } else {
        callback?.invoke(defaultCompany, null)
    }
}

fun parseLocale(languageCode: String, regionOpt: String?): Locale? {
    return try {
        val l = system
        Locale.Builder().setLocale(l).run {
            // Any failure here, including a language code shorter than two characters, is logged
            // and turns into a null locale instead of throwing.
            setLanguage(kotlin.text.b_2.R("\"", languageCode).substring(0, 2))

            setRegion(
                when {
                    // Some codes fix the region. "en_us" maps to US, a bare "en" maps to GB and
                    // "zh_hant" maps to TW. The pseudo-regions "AP" and "O1" fall back to the
                    // system country.
                    languageCode == "en_us" -> "US"
                    languageCode == "en" -> "GB"
                    languageCode == "zh_hant" -> "TW"
                    regionOpt == "AP" || regionOpt == "O1" -> l.country
                    else -> (regionOpt ?: l.country)?.toUpperUs()
                }
            )

            build()
        }
    } catch (t: Throwable) {
        Logger2.warn(Exception("Invalid locale: $languageCode $regionOpt", t))
        null
    }
}


fun saveFormatOrder(id: String, formatOrder: List<String>?) {
    Prefs.put(Prefs.edit(Prefs.getPreferences(userId)), "userPrefsKeyFormatOrder$id", formatOrder, StringListTypeToken2())
        .apply()
}

fun ToolbarActivity.withFormats(callback: () -> Unit) {
    // With cached formats the callback runs synchronously. Otherwise it runs only if the progress
    // dialog was dismissed and the request succeeded.
    if (Cache.hasCachedFormats()) {
        callback()
    } else if (Cache.formats.isEmpty()) {
        showOrUpdateProgress(com.dorderio.certificates.R.string.processing)

        checkCompany(this) { success ->
            if (dismissDialog() && success) {
                // checkCompany can load formats without caching them. Re-entering then takes the
                // fetchFormats branch.
                if (!Cache.formats.isEmpty() && !Cache.hasCachedFormats())
                    withFormats(callback)
                else
                    callback()
            }
        }
    } else {
        showOrUpdateProgress(com.dorderio.certificates.R.string.processing)

        fetchFormats(this, "dorderio") { success ->
            if (dismissDialog() && success)
                callback()
        }
    }
}

fun ToolbarActivity.applyStatusBarVisibility(
    visible: Boolean = !isLargeTablet && ThemeUtils.isTablet(this) && !ThemeUtils.isChromeOs(this),
    lightStatusBarIcons: Boolean = true
) {
    // Large tablets keep their status bar untouched. Elsewhere, landscape or an invisible request
    // hides it via light mode.
    if (!isLargeTablet) {
        if (visible && !isLandscape())
            clearSystemUiVisibility()
        else
            setSystemUiLightMode(lightStatusBarIcons, !visible || isTablet)
    }
}

fun FragmentActivity.shareInvitation(app: App) {
    val appPackage = app.packageName
    val pdfEditor = App.PDF_EDITOR
    // The generic invitation is used unless the shared app is the PDF editor, or this app is the
    // PDF editor sharing itself. The message below uses the same test.
    val subject = if (appPackage != pdfEditor.packageName && (!isPdfEditor() || app != App.THIS))
        ThemeUtils.getString(com.dorderio.certificates.R.string.your_invitation_to_join_dorderio)
    else
        ThemeUtils.getString(com.dorderio.certificates.R.string.you_can_now_fully_edit_any_pdf_file_from_your_phone_or_tablet)

    val message = if (app.packageName != pdfEditor.packageName && (!isPdfEditor() || app != App.THIS))
        ThemeUtils.getString(com.dorderio.certificates.R.string.invite_email_message).fromHtml()!!
    else
        (ThemeUtils.getString(com.dorderio.certificates.R.string.hi_there) + "<br/><br/>" +
            ThemeUtils.getString(com.dorderio.certificates.R.string.i_found_this_ios_and_android_pdf_editor_app_that_allows_you_to_edit_every_single_element_of_a_pdf_file) +
            "<br/><br/>" +
            ThemeUtils.getString(com.dorderio.certificates.R.string.no_skills_expensive_software_or_professional_designer_required) +
            "<br/><br/>" +
            ThemeUtils.getString(com.dorderio.certificates.R.string.if_you_are_stuck_with_any_pdf_files_that_you_want_to_change_be_sure_to_check_it_out) +
            "<br/><br/>Android: " + app.storeUrl +
            "<br/>iOS: https://apps.example/app/pdf-editor/id1000000000<br/><br/>" +
            ThemeUtils.getString(com.dorderio.certificates.R.string.best_regards)).fromHtml()!!

    shareText(this, subject, message)
}

fun ScreenFragment.withFormats(callback: () -> Unit) {
    if (Cache.hasCachedFormats()) {
        callback()
    } else if (Cache.formats.isEmpty()) {
        showOrUpdateProgress(com.dorderio.certificates.R.string.processing)

        checkCompany(activity) { success ->
            if (dismissProgressDialog() && success) {
                // checkCompany can load formats without caching them. Re-entering then takes the
                // fetchFormats branch.
                if (!Cache.formats.isEmpty() && !Cache.hasCachedFormats())
                    withFormats(callback)
                else
                    callback()
            }
        }
    } else {
        showOrUpdateProgress(com.dorderio.certificates.R.string.processing)

        fetchFormats(activity, "dorderio") { success ->
            if (dismissProgressDialog() && success)
                callback()
        }
    }
}

fun makeProjectFromJson(joProject: JSONObject): Project? {
    var formatId: String? = null

    try {
        joProject.optJSONObject("format")?.let { joFormat ->
            joFormat.remove("campaign")
            joProject.put("project_format", joFormat)

            formatId = optStringOrDefault("id", null, joFormat)
            val encodedId = joProject.getString("encoded_id")

            joFormat.put("format_id", formatId)

            val originalWidth = joFormat.getDouble("width")
            val originalHeight = joFormat.getDouble("height")
            val originalUnit = joFormat.getString("unit")

            var pageAnimations: JSONObject? = null

            joProject.optJSONObject("metadata")?.optJSONObject("animation")?.let { joAnimation ->
                joProject.put(
                    "apply_animation_all_pages",
                    joAnimation.optBoolean(
                        "applyAnimationAllPages",
                        joAnimation.optBoolean("apply_animation_all_pages")
                    )
                )
                joProject.put(
                    "apply_duration_all_pages",
                    joAnimation.optBoolean(
                        "applyDurationAllPages",
                        joAnimation.optBoolean("apply_duration_all_pages")
                    )
                )
                pageAnimations = joAnimation.optJSONObject("pages")
            }

            joProject.optJSONArray("pages")?.let { pages ->
                (0 until pages.length()).asSequence().map { pages.optJSONObject(it) }.forEachIndexed { i, page ->
                    if (page == null) return@forEachIndexed

                    page.put("project_id", encodedId)

                    // Pages sized like the format, or with tiny pixel sizes, get the format's fields
                    if (
                        page.optDouble("width", originalWidth) == originalWidth &&
                        page.optDouble("height", originalHeight) == originalHeight &&
                        page.optString("unit", originalUnit) == originalUnit ||
                        (page.optDouble("width") < 2 && page.optDouble("height") < 2 && page.optString("unit") == "px")
                    ) {
                        for (key in joFormat.keys()) {
                            // The format always overwrites width, height and unit. Other format
                            // keys are copied only when the page lacks them. The keys id and
                            // format_id are never copied.
                            if (!page.has(key) && key != "id" && key != "format_id" || key == "width" || key == "height" || key == "unit")
                                page.put(key, joFormat.get(key))
                        }
                    }

                    // Page animations are keyed by design id, falling back to the page index
                    var pageAnimation = pageAnimations?.optJSONObject(page.optString("design_id"))

                    // The index lookup happens only when a map exists and nothing is stored under
                    // the design id. For example, the third page falls back to key "2".
                    if (pageAnimation == null && pageAnimations != null)
                        pageAnimation = pageAnimations?.optJSONObject(i.toString())

                    if (pageAnimation != null) {
                        for (k in pageAnimation.keys()) {
                            // Skipping "id" keeps the animation entry from replacing the page's
                            // own id.
                            if (k == "id") continue
                            page.put(k, pageAnimation.opt(k))
                        }
                    }
                }
            }

            // This runs only after the pages have been merged. "format" switches from the nested
            // object to its id string, and the object itself survives as project_format.
            if (formatId != null)
                joProject.put("format", formatId)
        }

        // Payloads that carry only "id" are renamed to encoded_id, because pages and thumbnails
        // are keyed by the encoded id.
        if (!joProject.has("encoded_id") && joProject.has("id")) {
            joProject.put("encoded_id", joProject.getString("id"))
            joProject.remove("id")
        }

        // An empty array keeps deserialization from failing on a missing field. Such a project is
        // still rejected later for having no pages.
        if (!joProject.has("pages"))
            joProject.put("pages", JSONArray())

        joProject.put("profile_picture", "")
        joProject.put("username", "")

        // The non-local return makes this the result even when parsing yields null. The final
        // return null is reached only after an exception.
        return joProject.toString().fromJsonSafely<Project>(ProjectTypeToken(), "")?.also { project ->
            if (project.regionHost.isEmpty())
                project.regionHost = EnvironmentConfig.regionHost()

            // A project with no pages throws here. The catch below then logs it, so the project
            // comes back as null rather than half-built.
            if (project.pages.isEmpty())
                throw JSONException("Project ${project.encodedId} has no dynamo pages")

            project.pages.forEach { dynamoPage ->
                dynamoPage.projectId = project.encodedId
                dynamoPage.thumbnailUrl = project.pageThumbnailUrl(dynamoPage.designId)

                // Pages with format id "2331" are reset to the default format.
                if (dynamoPage.formatId == "2331")
                    dynamoPage.setFormatIdToDefault()
            }

            project.title = project.title.toLocaleCase()

            // A saved original size applies only at scale 1, so it is cleared for any other scale.
            if (!Project.almostEquals(project.scale, 1.0f) && project.hasOriginalSize)
                project.originalSize = null
        }
    } catch (t: Throwable) {
        Logger2.error(Exception("Broken project: $joProject".truncateHtmlPreview(), t))
    }

    return null
}

fun <R> addJsonObjectsTo(
    jsonArray: JSONArray?,
    destination: MutableCollection<in R>,
    transform: (JSONObject) -> R?
) {
    // A null array adds nothing. Entries that are not objects, and null results of transform, are
    // skipped.
    jsonArray?.let {
        val list = ArrayList<JSONObject>()
        for (i in 0 until it.length()) {
            it.optJSONObject(i)?.let { jsonObject ->
                list.add(jsonObject)
            }
        }
        for (jsonObject in list) {
            transform(jsonObject)?.let { b ->
                destination.add(b)
            }
        }
    }
}
