package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import app.model.BrandKitAsset
import app.networkcheck.ApiResponse
import app.resources.EnvironmentConfig
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Size
import com.dorderio.app.network.FirestarterK
import helpers.openActivity
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.json.JSONArray
import org.json.JSONObject

/*
 * Buying the licence of a stock media item ("business/marketplace/licences"): the request, and the
 * steps ObtainLicenseCallback hands each kind of answer to. The server alone decides whether the
 * licence is granted (208 already licensed, 402 payment required).
 */

/**
 * Buys the licence of [joPurchase] from the background thread of [asyncContext]; [callback] gets
 * the licensed brand kit assets, [onError] the reason, the error and the request data.
 */
fun <T> obtainLicense(
    asyncContext: AnkoAsyncContext<T>,
    joPurchase: JSONObject,
    joParams: JSONObject,
    thumbSize: Size?,
    licenseContentType: String?,
    brandKitContext: BrandKitContext,
    expectingType: BrandKitAssetType?,
    onError: ((T, String, Exception, JSONObject) -> Unit)?,
    callback: (T, List<BrandKitAsset>) -> Unit
) {
    // The owner is gone: no request is made, and neither callback runs.
    val context = asyncContext.weakRef.get() as? Context ?: return
    // The purchase (product and provider data) and the caller's parameters go in one body.
    val body = JSONObject(joPurchase.toString()).also { json -> joParams.keys().forEach { json.put(it, joParams.get(it)) } }

    // Each answer checks the owner again, since it may be gone by then. Missing assets become an
    // empty list, and a missing reason, error or data gets a default.
    FirestarterK<Any>(
        context, "business/marketplace/licences", body.toJsonBody(), EnvironmentConfig.getApiUrl(),
        sync = true,
        completion = ObtainLicenseCallback(
            asyncContext, joPurchase, joParams, brandKitContext,
            { assets, _ -> asyncContext.weakRef.get()?.let { owner -> callback(owner, assets.orEmpty()) } },
            { reason, e, data ->
                asyncContext.weakRef.get()?.let { owner ->
                    onError?.invoke(owner, reason.orEmpty(), e ?: Exception("Licence not obtained"), data ?: JSONObject())
                }
            },
            thumbSize, expectingType, licenseContentType, isLibraryUnlocked
        )
    )
}

/** The brand kit assets of the array's objects that [parser] knows, added to [destination]. */
fun JSONArray.addAssetsTo(destination: MutableList<BrandKitAsset>, parser: (JSONObject) -> BrandKitAsset?) {
    // Entries that are not objects, or that parser returns null for, are skipped.
    for (i in 0 until length())
        optJSONObject(i)?.let(parser)?.let { destination.add(it) }
}

/** The first licensed media opens the screen with the terms of its licence. */
fun Activity.openDefaultLicenseScreen() =
    openActivity(this, WebContainerActivity::class.java, "text" to "${EnvironmentConfig.getWebsiteUrl()}license/")

/** The licence existed already (208): it was read again, and is handled like a new one. */
internal class ObtainLicenseRetry(
    private val brandKitContext: BrandKitContext,
    private val asyncContext: AnkoAsyncContext<*>,
    private val joPurchase: JSONObject,
    private val firstResult: ApiResponse<Any>,
    private val callback: ((List<BrandKitAsset>?, Boolean) -> Unit)?,
    private val onError: ((String?, Exception?, JSONObject?) -> Unit)?,
    private val joParams: JSONObject
) : (ApiResponse<Any?>) -> Unit {
    override fun invoke(response: ApiResponse<Any?>) {
        @Suppress("UNCHECKED_CAST")
        val result = response as ApiResponse<Any>
        // Any code below 300 except 208 reads the licence; a second 208 goes to onError instead of
        // another re-read. The callback gets no thumb size, expected type or content type here,
        // and true where obtainLicense passes isLibraryUnlocked.
        if (response.code < 300 && response.code != 208)
            ObtainLicenseCallback(asyncContext, joPurchase, joParams, brandKitContext, callback, onError, null, null, null, true)(result)
        else
            onError?.invoke(
                "marketplace_api_error_existing_license",
                Exception("Existing licence could not be read: ${response.code} (first answer ${firstResult.code})"),
                ObtainLicenseCallback.putRequestParamsAndResponse(JSONObject(), joParams, result)
            )
    }
}

/** The licensed assets are ready ([success]), or one of the checks failed with [logExceptionOrNull]. */
internal class ObtainLicenseResult(
    private val cb: ((List<BrandKitAsset>?, Boolean) -> Unit)?,
    private val success: Boolean,
    private val assets: List<BrandKitAsset>,
    private val logExceptionMessage: String?,
    private val logExceptionOrNull: Exception?,
    private val onError: ((String?, Exception?, JSONObject?) -> Unit)?,
    private val joParams: JSONObject,
    private val result: ApiResponse<Any>,
    private val asyncContext: AnkoAsyncContext<*>
) : (Any?) -> Unit {
    override fun invoke(owner: Any?) {
        // onError gets the exception only when both are set. Otherwise cb gets the assets and
        // success as they are.
        if (logExceptionOrNull != null && onError != null)
            onError.invoke(logExceptionMessage, logExceptionOrNull, ObtainLicenseCallback.putRequestParamsAndResponse(JSONObject(), joParams, result))
        else
            cb?.invoke(assets, success)
    }
}

/** The server refused the licence (400) or wants it paid first (402). */
internal class ObtainLicenseBadRequest(
    private val cb: ((List<BrandKitAsset>?, Boolean) -> Unit)?,
    private val licenseContentType: String?,
    private val result: ApiResponse<Any>,
    private val joParams: JSONObject,
    private val onError: ((String?, Exception?, JSONObject?) -> Unit)?,
    private val asyncContext: AnkoAsyncContext<*>
) : (Any?) -> Unit {
    override fun invoke(owner: Any?) {
        // 402 asks for payment; any other code here counts as a bad request.
        val reason = if (result.code == 402) "marketplace_payment_required" else "marketplace_bad_request"
        val e = Exception("Licence of ${licenseContentType ?: "media"} refused with ${result.code}: ${result.error}")
        // With onError set, cb is not called; without it, cb gets no assets and false.
        if (onError != null)
            onError.invoke(reason, e, ObtainLicenseCallback.putRequestParamsAndResponse(JSONObject(), joParams, result))
        else
            cb?.invoke(null, false)
    }
}

/** The server failed with a JSON answer. */
internal class ObtainLicenseFailure(
    private val onError: ((String?, Exception?, JSONObject?) -> Unit)?,
    private val e: Exception,
    private val cb: ((List<BrandKitAsset>?, Boolean) -> Unit)?,
    private val joParams: JSONObject,
    private val result: ApiResponse<Any>,
    private val asyncContext: AnkoAsyncContext<*>
) : (Any?) -> Unit {
    override fun invoke(owner: Any?) {
        // As for a bad request: onError if it is set, else cb with no assets and false.
        if (onError != null)
            onError.invoke("marketplace_api_error", e, ObtainLicenseCallback.putRequestParamsAndResponse(JSONObject(), joParams, result))
        else
            cb?.invoke(null, false)
    }
}

/** The server failed with a plain text answer. */
internal class ObtainLicenseFailureText(
    private val onError: ((String?, Exception?, JSONObject?) -> Unit)?,
    private val e: Exception,
    private val cb: ((List<BrandKitAsset>?, Boolean) -> Unit)?,
    private val joParams: JSONObject,
    private val result: ApiResponse<Any>,
    private val asyncContext: AnkoAsyncContext<*>
) : (Any?) -> Unit {
    override fun invoke(owner: Any?) {
        // Same rule as for a JSON failure; only the reason differs.
        if (onError != null)
            onError.invoke("marketplace_api_error_text", e, ObtainLicenseCallback.putRequestParamsAndResponse(JSONObject(), joParams, result))
        else
            cb?.invoke(null, false)
    }
}

/** No answer at all: nothing was licensed. */
internal class ObtainLicenseEmpty(private val cb: ((List<BrandKitAsset>?, Boolean) -> Unit)?) : (Any?) -> Unit {
    override fun invoke(owner: Any?) {
        cb?.invoke(null, false)
    }
}
