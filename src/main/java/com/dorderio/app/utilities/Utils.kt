/*
 * Extension helpers for sharing a cover to another app, loading user details, fetching credit and
 * owned-template ids from the API, switching locale, licensing stock media and confirming brand
 * kit additions. Network calls go through FirestarterK. Results are written to Prefs or Cache
 * before an Event is posted, so listeners that react to the event read the new values. Dialogs are
 * chained through optional andDo callbacks, which run after the user has seen or skipped each
 * confirmation.
 */
@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import androidx.core.content.FileProvider
import app.util.Prefs
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.rootDir
import app.model.BrandKitAsset
import app.model.BrandKitIcon as LibraryMediaItem
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.fetch
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.showNonCancelableDialog
import com.dorderio.core.util.showToastRes
import app.util.ThemeUtils
import app.resources.EnvironmentConfig
import com.dorderio.core.util.union
import de.greenrobot.event.EventBus
import com.dorderio.app.utilities.appName
import androidx.core.net.toUri
import util.copyToClipboard
import com.dorderio.core.util.logError
import com.dorderio.core.util.logIt
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.util.regex.Pattern
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns Unit only when an exception was caught, after showing the unsupported-operation toast,
 * and returns null otherwise. Callers can therefore treat a non-null result as failure. Apps not
 * handled in the when block do nothing and return null.
 */
fun Context.shareTo(app: App, url: String, tempFileName: String, text: String): Unit? {
    var error: Throwable? = null

    try {
        when (app) {
            App.WATTPAD, App.WATTPAD_BETA -> {
                // A leading "&" is added only to non-empty stored params. For example, "a=1" gives
                // "…uri=<url>&a=1", while an empty value leaves the URI as it is.
                val additionalParams = Prefs.getString(prefs, "prefsKeyWattpadParams").let {
                    if (it.isNotEmpty())
                        "&$it"
                    else
                        it
                }

                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        "wattpad://myworks/covers/upload?source=dorderio&uri=$url$additionalParams".toUri()
                    )
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )

                // Removal runs only after startActivity returns, so the stored params are used by
                // one launch; if the launch throws, they stay for the next attempt.
                Prefs.remove(prefs, "prefsKeyWattpadParams")
            }

            App.INSTAGRAM -> {
                url.loadPath().fetch(this) { bitmap ->
                    if (bitmap != null) {
                        File(rootDir, "shared_images").apply { mkdirs() }.let { storageDir ->
                            val file = File(storageDir, "$tempFileName.jpg")

                            // Any earlier file with the same tempFileName is removed, so the
                            // shared file is always the bitmap just fetched.
                            if (file.exists())
                                file.delete()

                            FileOutputStream(file).use {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                            }

                            // The FileProvider authority is built from this app's package name,
                            // and the permission below lets only the target package read the
                            // resulting content URI.
                            val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
                            grantUriPermission(app.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            val i = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)
                            i.type = "image/*"
                            i.setPackage(app.packageName)
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            startActivity(i)
                        }

                        // The prewritten text goes to the clipboard after the share intent starts,
                        // so the user can paste it in the target app.
                        if (text.isNotEmpty())
                            copyToClipboard(R.string.prewritten_text_copied_to_clipboard, R.string.error, text)
                    } else {
                        // With no bitmap nothing is shared, and only the request error is shown.
                        showRequestError(this)
                    }
                }
            }

            else -> {
            }
        }
    } catch (e: Throwable) {
        error = e
        e.logIt()
    }

    return error?.let {
        showToastRes(R.string.unsupported_operation)
        Unit
    }
}

/**
 * A cached map is passed on at once. Otherwise a progress dialog is shown and a refresh is
 * requested. The callback runs only if the refresh succeeds and the cache then holds details; on
 * error the dialog is just dismissed.
 */
fun ToolbarActivity.withUserDetails(callback: (map: Map<String, List<String>>) -> Unit) {
    val userId = com.dorderio.app.utilities.getUserId()
    val savedMap = Cache.getUserDetails()

    if (savedMap != null)
        callback(savedMap)
    else {
        showOrUpdateProgress(R.string.loading)

        fetchUserDetails(refresh = true, onFinish = { response, error ->
            if (userId == com.dorderio.app.utilities.getUserId()) {
                dismissDialog()
                if (response != null && error == null)
                    Cache.getUserDetails()?.let(callback)
            }
        })
    }
}

/**
 * The callback receives -1 when credits do not apply (company flow or credits disabled), null when
 * the request fails, and the available funds otherwise.
 */
fun Context?.fetchCredit(callback: ((credit: Int?) -> Unit)?) {
    if (!isCompanyFlow() && isCreditsEnabled()) {
        Event("cmdNotifyFetchingCredit").post(0L)

        FirestarterK<JSONObject>(this, "affiliation/funding", env = EnvironmentConfig.getApiUrl()) { response ->
            val jaFunding = response.result

            if (jaFunding != null) {
                val credit = jaFunding.getInt("available_funds")

                // Credit is stored before cmdNotifyCreditChanged is posted, so listeners that read
                // prefsKeyCredit see the new value.
                Prefs.putInt(Prefs.getPreferences(null), "prefsKeyCredit", credit)

                Event("cmdNotifyCreditChanged").post(0L)

                callback?.invoke(credit)
            } else {
                if (response.result != null)
                    logError(Exception("Weird result for affiliation/funding ${response.status}: ${response.result.toSafeHtmlString()}"))

                callback?.invoke(null)
            }
        }
    } else {
        callback?.invoke(-1)
    }
}

/**
 * Shows a dialog the user cannot dismiss by cancelling. OK opens the Play Store subscriptions page
 * for the given product and this package; Cancel only closes it.
 */
fun Context.showAccountHoldDialog(product: String) =
    showNonCancelableDialog(alertCompat(
        formatString(R.string.your_play_store_account_payments_are_on_hold_s_etc, appName()),
        ThemeUtils.getString(R.string.attention)
    ) {
        positiveButton(android.R.string.ok) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    "https://play.google.com/store/account/subscriptions?sku=$product&package=$packageName".toUri()
                )
            )
        }

        negativeButton(android.R.string.cancel) {}
    })

/**
 * A 204 No Content response counts as success. In the company flow no request is made, and the
 * callback gets success with no change.
 */
fun Context?.fetchExpenses(callback: ((success: Boolean, changed: Boolean) -> Unit)?) {
    if (!isCompanyFlow()) {
        FirestarterK<JSONArray>(this, "affiliation/expense", env = EnvironmentConfig.getApiUrl()) { response ->
            if (response.result != null || response.status == HttpURLConnection.HTTP_NO_CONTENT) {
                val ownedTemplatesCache = Cache.listeners

                // The old ids are copied before the cache is cleared, so the change check still
                // has the previous contents.
                val oldTemplates = ownedTemplatesCache.toList()

                ownedTemplatesCache.clear()

                val ownedTemplates = ArrayList<Long>()

                addJsonObjectsTo(response.result, ownedTemplates) {
                    it.getLong("id")
                }

                if (ownedTemplates.isEmpty())
                    ownedTemplates += -1L // Placeholder so the cache is never empty after a fetch

                ownedTemplatesCache.addAll(ownedTemplates)

                // A change is reported when the core union helper, applied to the old and new ids,
                // returns anything.
                val changed = oldTemplates.union(ownedTemplatesCache).isNotEmpty()

                // A supplied callback takes precedence: the owned-templates event is posted only
                // when there is no callback and the ids changed.
                if (callback != null)
                    callback(true, changed)
                else if (changed)
                    Event("cmdNotifyOwnedTemplatesChanged").post(0L)
            } else {
                if (response.result != null)
                    logError(Exception("Weird result for affiliation/expense ${response.status}: ${response.result.toSafeHtmlString()}"))

                callback?.invoke(false, false)
            }
        }
    } else
        callback?.invoke(true, false)
}

/**
 * The locale is applied only for a non-empty language that parseLocale accepts. A non-null result
 * of applyLocale is posted on the default EventBus.
 */
fun updateLocale(language: String?, country: String?) {
    if (!language.isNullOrEmpty()) {
        parseLocale(language, country)?.let { locale ->
            applyLocale(locale)?.let(EventBus.getDefault()::post)
        }
    }

    // Runs even when the language is empty or invalid.
    refreshAutoUnitFilter()
}

/**
 * Picks the first BrandKitImage and the last LibraryMediaItem in the list. When both exist, the
 * element dialog is chained as the image dialog's andDo, so andDo runs after both. With neither,
 * no dialog shows and andDo is not invoked.
 */
fun Context.showAddedToBrandKit(assets: List<BrandKitAsset>, andDo: (() -> Unit)?) {
    val lastImage = assets.firstOrNull { it is BrandKitImage }
    val onlyElements = assets.filterIsInstance<LibraryMediaItem>()

    if (lastImage != null && onlyElements.isNotEmpty()) {
        showAssetAddedDialog(lastImage) {
            showAssetAddedDialog(onlyElements.last(), andDo)
        }
    } else if (lastImage != null)
        showAssetAddedDialog(lastImage, andDo)
    else if (onlyElements.isNotEmpty())
        showAssetAddedDialog(onlyElements.last(), andDo)
}

/**
 * Adapts a one-argument callback to the two-argument fetchFormats by dropping its second value,
 * and always passes false for the flag.
 */
fun Context?.fetchFormats(companyId: String, callback: ((Boolean) -> Unit)?) {
    if (callback != null)
        fetchFormats(companyId, false) { success, _ -> callback(success) }
    else
        fetchFormats(companyId, false, null)
}

fun <T : Activity> T.obtainLicense(
    media: com.dorderio.app.model.StockMedia,
    joParams: JSONObject,
    brandKitContext: BrandKitContext?,
    expectingType: BrandKitAssetType?,
    onError: ((a: T, appId: String?, e: Exception?, result: JSONObject) -> Unit)?,
    callback: (a: T, ownedMedia: List<com.dorderio.app.model.StockMedia>) -> Unit
) {
    // With no context given, a company user who may manage assets is asked to pick one. The
    // recursive call then has a non-null context, so it takes the else branch.
    if (brandKitContext == null && isCompanyFlow() && isEnabledInCache("assets_manage"))
        selectBrandKitContext(true, BrandKitContext.EDITOR_USER_ASSETS) {
            obtainLicense(media, joParams, it, expectingType, onError, callback)
        }
    else {
        // Licensing runs through doAsync, with EDITOR_USER_ASSETS as the default context. onError,
        // when present, is wrapped to fit the lambda type the inner obtainLicense expects.
        doAsync {
            obtainLicense(
                this,
                media.joPurchase,
                joParams,
                media.thumbSize,
                media.contentType,
                brandKitContext ?: BrandKitContext.EDITOR_USER_ASSETS,
                expectingType,
                onError?.let { error -> { a: T, appId: String, e: Exception, result: JSONObject -> error(a, appId, e, result) } }
            ) { a, _ ->
                // The licensed brand kit assets are cached by the request; the caller gets the
                // media whose licence is now owned.
                callback(a, listOf(media))
            }
        }
    }
}

fun Context.showAssetAddedDialog(brandKitAsset: BrandKitAsset?, andDo: (() -> Unit)?) {
    // A null asset or null context counts as personal, not company.
    val company = brandKitAsset?.context?.isCompany == true

    // The suffix keeps separate do-not-show preferences for company and personal assets. For
    // example, a company image uses prefsKeyDoNotShowImageLicenseAddedCompany.
    val suffix = if (company) "Company" else ""

    when (brandKitAsset) {
        is BrandKitImage -> {
            // When the background remover is unlocked or the user opted out, a toast replaces the
            // dialog and andDo runs at once.
            if (isBackgroundRemoverUnlocked() || Prefs.getBoolean(prefs, "prefsKeyDoNotShowImageLicenseAdded$suffix")) {
                showToastRes(R.string.added_to_your_brand_images)
                andDo?.invoke()
            } else {
                val dialog = showDoNotShowAgainDialog(
                    "prefsKeyDoNotShowImageLicenseAdded$suffix",
                    ThemeUtils.getString(R.string.added_to_your_brand_images),
                    formatString(
                        R.string.find_this_image_in_the_editor_by_tapping_on_images_and_then_s,
                        ThemeUtils.getString(if (company) R.string.workspace_assets else R.string.my_assets)
                    ),
                    null
                )

                // andDo runs on dismissal. If showDoNotShowAgainDialog returns null, andDo is not
                // run.
                if (dialog != null && andDo != null)
                    dialog.setOnDismissListener { andDo() }
            }
        }
        is LibraryMediaItem -> {
            if (isBackgroundRemoverUnlocked() || Prefs.getBoolean(prefs, "prefsKeyDoNotShowElementLicenseAdded$suffix")) {
                showToastRes(R.string.added_to_your_brand_elements)
                andDo?.invoke()
            } else {
                val dialog = showDoNotShowAgainDialog(
                    "prefsKeyDoNotShowElementLicenseAdded$suffix",
                    ThemeUtils.getString(R.string.added_to_your_brand_elements),
                    formatString(
                        R.string.find_this_element_in_the_editor_by_tapping_on_elements_and_then_s,
                        ThemeUtils.getString(if (company) R.string.workspace_assets else R.string.my_assets)
                    ),
                    null
                )

                if (dialog != null && andDo != null)
                    dialog.setOnDismissListener { andDo() }
            }
        }
        else -> {
            // For a null asset or any other type, no message is shown and only andDo runs.
            andDo?.invoke()
        }
    }
}
