package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.billing2.Defaults
import app.util.ThemeUtils
import base.prefs
import base.putLong
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.Project
import com.dorderio.app.model.Size
import com.dorderio.app.model.putCachedJson
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.FirestarterK
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.showToast
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.startServiceCompat
import java.io.File
import java.util.regex.Pattern
import logging.Logger
import app.model.BrandKitAsset
import models.BrandKitElement
import app.model.Document
import net.mayBeUri
import okhttp3.OkHttpClient
import org.jetbrains.anko.AnkoAsyncContext
import org.json.JSONArray
import org.json.JSONObject
import app.resources.EnvironmentConfig

lateinit var httpClient: OkHttpClient

lateinit var compiledPattern: Pattern

fun fetchFormats(context: Context?, companyId: String, ifChanged: Boolean, callback: ((Boolean, Boolean) -> Unit)?) {
    val currentCompanyId = companyFlavor
    val devSuffix = Cache.KEY_SUFFIX

    if (isCompanyFlow) {
        fetchCampaignsFormatsSizesExpenses(context, companyId, currentCompanyId, devSuffix, callback, ifChanged)
    } else {
        val showTemplatesUnchanged = { success: Boolean, unauthorized: Boolean ->
            if (success && ifChanged && !unauthorized && (if (companyId == currentCompanyId) Cache.formats else Cache.moreFormats).isNotEmpty()) {
                // The timestamp key is per company and per Cache.KEY_SUFFIX, so each combination
                // tracks its own last update.
                prefs(null).putLong("prefsKeyLastFormatsUpdateFor_$companyId$devSuffix", System.currentTimeMillis())

                callback?.invoke(true, false)
            } else if (success)
                fetchCampaignsFormatsSizesExpenses(context, companyId, currentCompanyId, devSuffix, callback, ifChanged)
            else if (callback != null) {
                showToast(R.string.could_not_fetch_templates, context)

                callback(false, false)
            }
        }

        fetchApiVersions(context, companyId, showTemplatesUnchanged)
    }
}

fun <T : Activity> obtainLicense(activity: T, joPurchase: JSONObject, joParams: JSONObject = JSONObject(), thumbSize: Size?, licenseContentType: String?, brandKitContext: BrandKitContext? = null, expectingType: BrandKitAssetType? = null, onError: ((T, String, Exception, JSONObject) -> Unit)? = null, callback: (T, List<BrandKitAsset>) -> Unit) {
    if (brandKitContext == null && isCompanyFlow && "assets_manage".isEnabledInCache) {
        // let the user pick where the licensed asset goes, then start over with that choice
        selectBrandKitContext(activity, true, BrandKitContext.EDITOR_USER_ASSETS) {
            // brandKitContext is now non-null, so this call goes to the background branch instead
            // of asking again.
            obtainLicense(activity, joPurchase, joParams, thumbSize, licenseContentType, it, expectingType, onError, callback)
        }
    } else {
        activity.doAsync {
            // Runs off the main thread and defaults the destination to the user's editor assets.
            obtainLicense(this, joPurchase, joParams, thumbSize, licenseContentType, brandKitContext ?: BrandKitContext.EDITOR_USER_ASSETS, expectingType, onError, callback)
        }
    }
}

fun showAddedToBrandKit(list: List<BrandKitElement>, context: Context, workspace: Boolean, onDismiss: (() -> Unit)?) {
    // a single element gets its own dialog, a whole set gets a general notice
    val singleAsset = list.singleOrNull()

    if (singleAsset != null) {
        showAssetAddedDialog(context, singleAsset, onDismiss)
    } else {
        val dialog = context.alertCompatMessage(ThemeUtils.getStringFormatted(R.string.find_this_whole_set_of_elements_in_the_editor_by_tapping_on_elements_and_then_s, ThemeUtils.getString(if (workspace) R.string.workspace_assets else R.string.my_assets)), ThemeUtils.getString(R.string.added_to_your_brand_elements)) {}.showAlertDialog()

        // The dismiss listener is attached only when a dialog was actually shown.
        if (dialog != null && onDismiss != null)
            dialog.setOnDismissListener { onDismiss() }
    }
}

fun <T : Activity> obtainLicense(async: AnkoAsyncContext<T>, joPurchase: JSONObject, joParams: JSONObject, thumbSize: Size?, licenseContentType: String?, brandKitContext: BrandKitContext, expectingType: BrandKitAssetType?, onError: ((T, String, Exception, JSONObject) -> Unit)?, callback: (T, List<BrandKitAsset>) -> Unit) {
    val libUnlocked = isLibraryUnlocked

    // Writes into joParams, so a caller-supplied object keeps "items" after this call.
    joParams.put("items", JSONArray().put(joPurchase))

    // The assignment fields are sent only while a company is active.
    activeCompany?.let { company ->
        joParams.put("assign_to", if (brandKitContext.isCompany) "company" else "membership")
        joParams.put("company_domain", company.domain)
    }

    processPayment(async.weakRef.get(), joParams, PaymentMethod.CARD, true) { response ->
        val activity = async.weakRef.get() ?: return@processPayment

        if (response.result == null)
            onError?.invoke(activity, joPurchase.toString(), Exception(response.toString()), joParams)
        else
            callback(activity, listOf())
    }
}

fun showCantProcessRequestAlert(activity: FragmentActivity) {
    activity.alertCompatMessage(
        "${ThemeUtils.getString(R.string.we_could_not_process_your_request_at_this_time)}\n${ThemeUtils.getString(R.string.please_try_again_soon)}",
        ThemeUtils.getString(R.string.oops)
    ) {}
        .showAlertDialog()
}

fun fetchIabFlavor(activity: Activity, callback: (String) -> Unit) {
    // An empty flavor is returned here, and a null fetched flavor also becomes empty.
    if (!isDorderioCert || hasMicroApp)
        callback("")
    else
        activity.fetchConfigForFlavor(listener = null, handler = { _, flavor ->
            callback(flavor ?: "")
        })
}

fun convertMediaToPdf(fragment: Fragment, media: Media) {
    val url = media.url
    val fileUrl = media.fileUrl

    // Either URL ending in .jpg or .jpeg, in any case, selects JPG. Anything else, including both
    // URLs null, is treated as PNG.
    val format =
        when {
            (url != null && url.endsWith(".jpg", true)) ||
            (url != null && url.endsWith(".jpeg", true)) ||
            (fileUrl != null && fileUrl.endsWith(".jpg", true)) ||
            (fileUrl != null && fileUrl.endsWith(".jpeg", true)) ->
                ConvertToPdfService.Format.JPG

            else -> ConvertToPdfService.Format.PNG
        }

    // Uploadable media passes its local file URI. Other media passes the remote url as "item". The
    // format travels as its ordinal, so the service must read it back by position in Format.
    if (media.isUploadable) {
        fragment.activity?.startServiceCompat<ConvertToPdfService>(
            fileUrl?.mayBeUri,
            "index" to format.ordinal
        )
    } else {
        fragment.activity?.startServiceCompat<ConvertToPdfService>(
            null,
            "index" to format.ordinal,
            "item" to url
        )
    }
}

fun showToast(resId: Int, context: Context?) {
    // The resource toast is shown only when showOnlineCheckToast returns false.
    if (!context.showOnlineCheckToast())
        showToastRes(context, resId)
}

fun fetchOneOffPricing(context: Context, callback: (success: Boolean) -> Unit) {
    // A non-empty cache counts as fetched, so prices are never refreshed here.
    if (Cache.sizeCache.isNotEmpty())
        callback(true)
    else {
        FirestarterK(
            context,
            path = "payment/prices/products",
            baseUrl = EnvironmentConfig.apiUrl,
            resultHandler = {
                val result = it.result

                if (result != null)
                    for (product in (result as JSONObject).keys())
                        Cache.sizeCache[product] = result.getJSONObject(product).getDouble("usd")

                callback(it.result != null)
            }
        )
    }
}

fun notifyProUnlocked(context: Context) {
    Logger.log("Upgrade unlocked, role granted")

    if (hasMicroApp && !isProPlus) {
        val designs = mutableListOf<Long>()
        // Only Document entries with an id are collected. Other elements are skipped.
        Cache.generatedTemplatesCache.values.forEach {
            it.forEach { element ->
                (element as? Document)?.id?.let { id -> designs += id }
            }
        }

        Cache.listeners += designs
    }

    showToast(context, ThemeUtils.getStringFormatted(R.string.s_unlocked, "${Defaults.appName} ${ThemeUtils.getString(if (isProPlus) R.string.pro_plus else R.string.pro_untranslated)}"))

    Event("cmdNotifyProUnlocked").post(0L)
}

fun showToast(fragment: Fragment, resId: Int) {
    if (!fragment.activity.showOnlineCheckToast())
        fragment.showFragmentToastRes(resId)
}

fun fetchProjectWithId(context: Context, projectId: String, callback: (Project?) -> Unit) {
    // Positional placeholders: company "12" and project "34" give "brand/companies/12/designs/34".
    val endpoint = "brand/companies/%1\$s/designs/%2\$s".format(companyIdOrFlavor, projectId)

    FirestarterK(
        context,
        path = endpoint,
        baseUrl = EnvironmentConfig.apiUrl,
        resultHandler = {
            val project = it.result?.let {
                makeProjectFromJson(it as JSONObject)
            }

            if (project != null) {
                Logger.logDebug("project fetched with id: ${project.id}")

                // Cached under the full URL, and only when the JSON parsed into a project.
                putCachedJson(EnvironmentConfig.apiUrl + endpoint, it.result as JSONObject)
            }

            callback(project)
        }
    )
}

fun openFile(activity: FragmentActivity, file: File, errorRes: Int = R.string.unsupported_operation, chooser: Boolean = false) {
    // Any Throwable, whether from building the intent or starting the activity, ends in the error
    // toast.
    val error = try {
        activity.startActivity(createFileChooserIntent(activity, file, chooser))
        null
    } catch (t: Throwable) {
        Logger.logException(t, 6)
        t
    }

    if (error != null)
        showToastRes(activity, errorRes)
}
