package com.dorderio.app.utilities

import android.content.Context
import android.os.Bundle
import android.util.LongSparseArray
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.Dorderio
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.LimitedOffer
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import com.dorderio.app.model.VideoProject
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.toDisplayName
import com.dorderio.core.util.toJsonString
import com.google.android.play.core.review.ReviewManagerFactory
import app.resources.EnvironmentConfig
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern
import app.billing2.Defaults
import app.billing2.ReviewRequestListener
import misc.ScheduledPostOrder
import app.billing2.SingleItemTypeToken
import models.Format2
import app.model.FormatGroup
import app.model.FormatOption
import app.model.MediaGroup
import app.model.Place
import models.ScheduledPost
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import support.getBoolean
import support.getInt
import support.getLong
import support.getResourceId
import support.getString
import support.localizedString
import support.prefs
import support.putInt
import support.putLong
import support.putString
import tools.logException
import tools.logThrowable
import tools.logVerbose
import tools.withArguments

lateinit var httpClient: OkHttpClient

@JvmField
val regex = Regex("""posted=0""")
@JvmField
val pattern: Pattern = Pattern.compile("#\\S+")
@JvmField
val compiledPattern: Pattern = Pattern.compile(".+")

fun fetchScheduledPosts(context: Context, futurePostsOnly: Boolean, vararg conditions: String, callback: (Set<ScheduledPost>?) -> Unit) {
    // Future-only requests also ask the server for unposted posts, and the filter below repeats
    // this check locally.
    val allConditions = if (futurePostsOnly) conditions.toList() + "posted=0" else conditions.toList()

    FirestarterK<JSONArray>(context, "schedulepost/getposts${if (allConditions.isNotEmpty()) "?${allConditions.joinToString("&")}" else ""}", listener = {
        if (it.result != null) {
            val accounts = getSocialTargets()
            val posts = ArrayList<ScheduledPost>().apply { addJsonObjectsTo(it.result as JSONArray, this) { ScheduledPost(it, accounts) } }
            if (posts.size > 1)
                posts.sortWith(ScheduledPostOrder())

            val now = Date()
            val postsToShow = if (futurePostsOnly) {
                // A post stays if it is unposted and has at least one time still ahead.
                posts.filterTo(ArrayList()) { !it.isPosted && it.times.any { it.after(now) } }
            } else posts

            // Merge the details of equal posts into the ones that are shown
            for (existingPost: ScheduledPost in posts) {
                postsToShow.firstOrNull { it == existingPost }?.let {
                    it.ids.putAll(existingPost.ids)
                    it.targets.addAll(existingPost.targets)
                    it.times.addAll(existingPost.times)
                    it.boards.addAll(existingPost.boards)
                }
            }

            // Posts without any target are dropped after merging, since merging may have added
            // targets to them.
            postsToShow.removeAll { it.targets.isEmpty() }

            // toSet keeps the first of each group of equal posts, which is the one the loop above
            // merged the details into.
            callback(postsToShow.toSet())
        } else {
            // Null tells the caller that the fetch failed, which is different from an empty set.
            callback(null)
        }
    })
}

fun FragmentActivity.requestReview() {
    try {
        val manager = ReviewManagerFactory.create(this)

        manager.requestReviewFlow().addOnCompleteListener(ReviewRequestListener(manager, this))
    } catch (t: Throwable) {
        logException(Exception("requestReviewFlow failed with exception", t))
        // Any failure while creating or starting the review flow falls back to openApp.
        openApp(this)
    }
}

fun fetchStandardSizes(context: Context, callback: ((Boolean) -> Unit)?) {
    val timeSinceLastUpdate = System.currentTimeMillis() - prefs(null).getLong("prefsKeyLastCreationConfigUpdate")
    var upToDate = false

    // The stored config is reused for up to a day. An empty or unparsable copy falls through to a
    // network fetch.
    if (timeSinceLastUpdate <= EnvironmentConfig.dayMillis) {
        try {
            val json = prefs(null).getString("prefsKeyCreationConfig")

            if (json.isNotEmpty()) {
                applyCreationConfig(JSONObject(json))
                upToDate = true
            }
        } catch (t: Throwable) {
            logThrowable(t, 6)
        }
    }

    when {
        upToDate -> callback?.invoke(true)
        else -> FirestarterK<JSONObject>(context, "config/creation_config.json", baseUrl = "https://static.example/assets/") {
            logVerbose("editor singleton it.status: ${it.status}")
            logVerbose("it.result: ${it.result}")

            (it.result as JSONObject?)?.let { applyCreationConfig(it) }

            // The config and its timestamp are saved only when a result arrived, so a failed fetch
            // keeps the older copy.
            if (it.result != null) {
                prefs(null).putString("prefsKeyCreationConfig", (it.result as JSONObject).toString())
                prefs(null).putLong("prefsKeyLastCreationConfigUpdate", System.currentTimeMillis())
            }

            callback?.invoke(it.result != null)
        }
    }
}

fun ToolbarActivity.showImageViewerForFlow(media: Media, previewUrl: String? = null) =
    showDialogFragment(DialogScreen.IMAGE_VIEWER.create().apply { withArguments("item" to media.toJsonString(), "argAddFlow" to true, "argWaitForUpload" to !previewUrl.isNullOrEmpty(), "argPreviewUrl" to previewUrl) }, cancellable = false)

fun applyCreationConfig(json: JSONObject) {
    // getJSONObject and getJSONArray throw when a key is missing. Any sections already applied
    // before that point stay applied.
    run {
        val joStandardFormatCategories = json.getJSONObject("standard_sizes")

        Cache.companyFormatsCache = CopyOnWriteArrayList(joStandardFormatCategories.keys().asSequence().mapTo(ArrayList()) { categoryKey ->
            MediaGroup(
                categoryKey,
                categoryKey.toDisplayName(),
                getResourceId("formatstandardgroup$categoryKey", "string"),
                ArrayList<FormatOption>().apply {
                    addJsonObjectsTo(joStandardFormatCategories.getJSONArray(categoryKey), this) { FormatOption(it) }
                }
            )
        })
    }

    run {
        val maxNumberOfGridPhotos = json.optInt("max_number_of_grid_photos")

        // optInt gives 0 when the key is absent, so the previous limit is kept and the gap is
        // logged.
        when {
            maxNumberOfGridPhotos > 0 -> Dorderio.maxNumberOfGridPhotos = maxNumberOfGridPhotos
            else -> logException(Exception("No max_number_of_grid_photos in json"))
        }
    }

    run {
        val limitsJson = json.getJSONObject("limits")

        // names() is null for an empty object, which leaves the existing user formats cache as it
        // is.
        limitsJson.names()?.let { keys ->
            Cache.userFormatsCache = CopyOnWriteArrayList(ArrayList<Place>().apply {
                (0 until keys.length()).forEach { i ->
                    val key = keys.getString(i)
                    limitsJson.getJSONObject(key).also { dimensions ->
                        add(
                            Place(
                                dimensions.getDouble("min_width"),
                                dimensions.getDouble("max_width"),
                                dimensions.getDouble("min_height"),
                                dimensions.getDouble("max_height"),
                                key
                            )
                        )
                    }
                }
            })
        }
    }

    Cache.printSizes.clear()
    prefs(null).putString("prefsKeyPrintSizes", json.getJSONArray("print_sizes").toString())
}

fun ToolbarActivity.showImageViewerForBackRemover(media: Media, previewUrl: String? = null) =
    showDialogFragment(DialogScreen.IMAGE_VIEWER.create().apply { withArguments("item" to media.toJsonString(), "argBackRemoverFlow" to true, "argWaitForUpload" to !previewUrl.isNullOrEmpty(), "argPreviewUrl" to previewUrl) }, cancellable = false)

/**
 * The thumbnail path switches to "/877/" only for images more than four times wider than tall. For
 * example, 1000 by 200 gives 5 and uses "/877/", while 800 by 200 gives exactly 4 and stays on
 * "/344/". A null or non-positive size also gets "/344/".
 */
fun Double?.getPreviewSizePath(height: Double?) =
    if (this != null && height != null && this > 0.0 && height > 0.0 && this / height > 4) "/877/" else "/344/"

fun shouldShowLimitedOffer(
    context: Context,
    currentOffer: LimitedOffer? = LimitedOffer.currentOffer,
    reason: String = "Timed offer",
    requestBuy: Int = 1122,
    skuDetailsList: String? = null,
    eligibleForTimedInAppOffer: Boolean = currentOffer?.isEligible(skuDetailsList) == true
) =
    eligibleForTimedInAppOffer && currentOffer?.show(context, requestBuy, reason, skuDetailsList) == true

fun Context.fetchThenProcessCompaniesThenDo(loadingFirstPage: Boolean = false, consolidated: Boolean = false, callback: (JSONArray?, Boolean, String) -> Unit) {
    "brand/companies${if (consolidated) "?owner=true" else ""}".let { endpoint ->
        FirestarterK<JSONArray>(this, endpoint, baseUrl = EnvironmentConfig.apiUrl, cached = loadingFirstPage, cacheResultIfAny = !consolidated, listener = {
            callback(it.result, consolidated, endpoint)
        })
    }
}

/**
 * Presents the rate app dialog every few edits once a PDF, design or video project has been edited before
 */
fun ToolbarActivity.showRatingDialogIfNeeded(savedInstanceState: Bundle?, project: Project?) {
    // Skipping restored or recreated activities makes each opening of the editor count as exactly
    // one edit.
    if (savedInstanceState == null && !isChangingConfigurations) {
        getPrefs().apply {
            val key = when {
                project?.isPdf == true -> "prefsKeyLastEditedPdfProject"
                project != null -> "prefsKeyLastEditedDesignProject"
                (project as Any?) is VideoProject && isEditorOnlyMode -> "prefsKeyLastEditedVideoProject"
                else -> null
            }

            // Edits are only counted once a project of this type has been edited before.
            if (key != null && getString(key).isNotEmpty()) {
                // Non-PDF projects use their own counter. PDFs use the shared counter, which
                // starts from the project counter the first time it is read.
                val editsToCountProject = getInt("prefsKeyEditsAfterFirst")
                val editsToCountAny = getInt("prefsKeyAnyEditsAfterFirst", editsToCountProject) + 1

                putInt("prefsKeyAnyEditsAfterFirst", editsToCountAny)

                val shouldShowRating = when {
                    project != null && !project.isPdf -> {
                        val count = editsToCountProject + 1
                        putInt("prefsKeyEditsAfterFirst", count)
                        (count - 1) % 4 == 0 && count - 1 < 36
                    }
                    else -> {
                        (editsToCountAny - 1) % 4 == 0 && editsToCountAny - 1 < 36
                    }
                }


                if (shouldShowRating == true && !getBoolean("prefsKeyDoNotShowRating"))
                    showDialog(DialogScreen.RATE_APP)
            }
        }
    }
}

fun processFetchedFormats(
    context: Context,
    templatesByStyle: LongSparseArray<List<Format2>>,
    companyFlavorUsedForRequest: String,
    keySuffixUsedForRequest: String,
    templatesSubdomainUsedForRequest: String,
    stylesSubdomainUsedForRequest: String,
    callback: ((Boolean, Boolean) -> Unit)?,
    sizesFetched: Boolean,
    groupsFetched: Boolean,
    formatsFetched: Boolean,
    stylesFetched: Boolean,
    palettesFetched: Boolean,
    errorTemplatesFetch: Boolean,
    groups: MutableList<FormatGroup>,
    isInDesignMode: Boolean,
    fromCache: Boolean
) {
    // Nothing happens until all five fetches have finished, so calls made while one is still
    // pending are no-ops.
    if (sizesFetched && groupsFetched && formatsFetched && stylesFetched && palettesFetched) {
        if (!errorTemplatesFetch) {
            // Fill the groups that have no formats yet with the templates fetched for them
            groups.filterTo(ArrayList()) { it.formats.isEmpty() }.forEach { group ->
                templatesByStyle[group.id]?.let { group.formats = it }
            }

            if (microApp == MicroApp.COLL) {
                arrayListOf<Format2>().apply {
                    groups.forEach { group ->
                        group.formats.firstOrNull { it.stringId == "instagram" }?.let { add(it) }
                    }
                }.firstOrNull()?.let { defaultTemplate ->
                    fromJsonSafely<Format2>(defaultTemplate.toJsonString(), SingleItemTypeToken(), "")
                }?.let { defaultFormat ->
                    groups.add(
                        0,
                        localizedString(R.string.app_collages).let { groupName ->
                            FormatGroup().apply {
                                name = groupName
                                stringId = Defaults.getCollageTags()!!.joinToString()
                                defaultFormat.name = name
                                defaultFormat.stringId = stringId
                                formats = listOf(defaultFormat)
                            }
                        }
                    )
                }
            }

            addMissingFormats(groups)

            groups.filterTo(ArrayList()) { it.formats.isNotEmpty() }.let {
                if (isInDesignMode) {
                    it
                } else {
                    // Outside design mode, groups with auto-create placeholders move to the end
                    // and keep their relative order.
                    val placeholderGroups = it.filterTo(ArrayList()) { it.hasAutoCreatePlaceholders }
                    it.removeAll(placeholderGroups)
                    it.addAll(placeholderGroups)
                    it
                }
            }.let {
                // Only apply the result if the company and key suffix are still the ones it was requested for
                if (companyFlavorUsedForRequest == getCompanyFlavor() && keySuffixUsedForRequest == Cache.keySuffix) {
                    // The result becomes the main formats only when the templates came from the
                    // company's own subdomain. Otherwise, only company users receive it as extra
                    // formats.
                    if (templatesSubdomainUsedForRequest == companyFlavorUsedForRequest)
                        Cache.setFormats(it)
                    else if (isCompanyUser)
                        Cache.setMoreFormats(it)

                    prefs(null).putLong("prefsKeyLastFormatsUpdateFor_$templatesSubdomainUsedForRequest$keySuffixUsedForRequest", System.currentTimeMillis())

                    val freshData =
                        prefs(null).getString(
                            "prefsKeyFormatsCacheFor_$templatesSubdomainUsedForRequest${Cache.keySuffix}"
                        ) != stylesSubdomainUsedForRequest

                    // The second flag is true when the data came from the network or the stored
                    // styles subdomain differs from the one used for this request.
                    callback?.invoke(true, !fromCache || freshData)
                }
            }
        } else if (
            callback != null &&
            companyFlavorUsedForRequest == getCompanyFlavor() &&
            keySuffixUsedForRequest == Cache.keySuffix
        ) {
            showToast(R.string.could_not_fetch_templates, context)
            callback.invoke(false, false)
        }
    }
}
