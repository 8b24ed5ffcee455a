/*
 * Handles the API response to a licence request by turning it into brand kit assets and delivering
 * the outcome on the UI thread. A 208 status triggers a second, synchronous fetch of the existing
 * licence, with ObtainLicenseRetry as its completion. Other statuses are split by code and
 * response shape. Each of those branches posts one ObtainLicense result object through
 * asyncContext.uiThread, carrying the caller's callback, onError and params. For a successful JSON
 * body, the assets are parsed, optionally resized, cached and pinged in the editor, then checked
 * for emptiness, wrong type or a missing source before the result is posted.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import app.model.BrandKitAsset
import app.model.BrandKitAsset as BrandKitItem
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Size
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.core.util.enumName
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.util.logError
import logging.logWarning
import logging.reportError
import app.networkcheck.ApiResponse
import app.resources.EnvironmentConfig
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * The constructor values are read on each invoke. asyncContext.weakRef is re-read at every use, so
 * the activity can be gone at any later step.
 */
class ObtainLicenseCallback(
    private val asyncContext: AsyncContext<*>, private val joPurchase: JSONObject, private val joParams: JSONObject,
    private val brandKitContext: BrandKitContext, private val callback: ((List<BrandKitItem>?, Boolean) -> Unit)?,
    private val onError: ((String?, Exception?, JSONObject?) -> Unit)?,
    private val thumbSize: Size?, private val expectingType: BrandKitAssetType?,
    private val licenseContentType: String?, private val hadLibrary: Boolean
) : Function1<ApiResponse<Any>, Unit> {
    override fun invoke(result: ApiResponse<Any>) {
        val code = result.code

        if (code == 208) { // Already reported: load the existing licence
            // If the weak reference has been cleared, the 208 response is dropped and no callback
            // is called.
            if (asyncContext.weakRef.get() != null) {
                FirestarterK<Any?>(
                    asyncContext.weakRef.get() as Context?,
                    "business/marketplace/licences/${joPurchase.getString("one_off")}",
                    env = EnvironmentConfig.getApiUrl(), sync = true, ignore403 = true,
                    completion = ObtainLicenseRetry(
                        brandKitContext, asyncContext, joPurchase, result, callback, onError, joParams
                    )
                )
            }
        } else {
            val response = result.response

            when {
                // Parsing is reached only when the code is below 300 and the body is a JSONObject.
                // For example, a 200 with a plain string body falls through to the text-failure
                // branch, and a 200 with a null body goes to ObtainLicenseEmpty.
                code < 300 && response is JSONObject -> {
                    try {
                        val jsonArray = response.getJSONArray("info")
                        val assets = ArrayList<BrandKitItem>()
                        jsonArray.addAssetsTo(assets, BrandKitAssetParser)

                        if (thumbSize != null) {
                            // If the first asset is not a BrandKitImage, the second is tried. The
                            // chosen image's size takes thumbSize's width and height before
                            // addToCache is called.
                            var attachment = assets.firstOrNull()

                            // The first item may be the original, in which case the second one is the image
                            if (attachment !is BrandKitImage) {
                                // The next item is then the image to resize.
                                attachment = assets.getOrNull(1)
                            }

                            (attachment as? BrandKitImage)?.size?.apply {
                                width = thumbSize.width
                                height = thumbSize.height
                            }
                        }

                        brandKitContext.addToCache(assets)

                        // This flag starts true only for a non-empty list, and outside the editor
                        // it never changes. Once a ping yields false or null, the remaining assets
                        // are skipped.
                        var pingThumbAndSrc: Boolean? = assets.isNotEmpty()

                        val editor = asyncContext.weakRef.get() is EditorActivity

                        var missingSource = false

                        for (asset in assets) {
                            if (pingThumbAndSrc == true) {
                                val source = asset.getTitle(asyncContext.weakRef.get() as Context?)

                                // An empty value from getTitle marks the source as missing but
                                // leaves the flag true, so no thumbnail ping follows for that
                                // asset.
                                if (source.isNullOrEmpty())
                                    missingSource = true
                                else if (editor)
                                    pingThumbAndSrc = pingUntilGenerated(asyncContext, source, 45, PingSourceCheck)

                                // The thumbnail is pinged only when the source ping did not return
                                // true. For example, a source ping returning false followed by a
                                // thumbnail ping returning true lets the loop go on to the next
                                // asset.
                                if (pingThumbAndSrc != true && editor) {
                                    val thumb = asset.getThumbUrl()
                                    if (thumb.isNotEmpty())
                                        pingThumbAndSrc = pingUntilGenerated(asyncContext, thumb, 45, PingThumbCheck)
                                }
                            }
                        }

                        var logExceptionMessage: String? = null
                        var e1: Exception? = null

                        // These checks are exclusive and run in order: empty list, then wrong
                        // type, then missing source. Only the first match sets e1.
                        if (assets.isEmpty()) {
                            e1 =
                                Exception("Unexpected marketplace API result (returned 0 licenses) for license $joParams, result ${result.response}")
                            logExceptionMessage = "marketplace_api_error_missing_license"
                        } else if (expectingType != null && assets.none { BrandKitAssetType.parse(it.type) == expectingType }) {
                            e1 = Exception(
                                "Unexpected marketplace API result (wrong type for item loaded from " +
                                "${joPurchase.optJSONObject("provider_data")?.let { optStringOrDefault("format", null, it) } ?: licenseContentType ?: "vector"}s endpoint, " +
                                "expecting ${enumName(expectingType)} but got ${assets.first().type.toLowerUs()}) " +
                                "for license $joParams, result ${result.response}"
                            )

                            // Only an expected IMAGE gets a log message key. Other expected types
                            // still pass e1, but with a null message.
                            logExceptionMessage = if (expectingType == BrandKitAssetType.IMAGE)
                                "marketplace_api_error_wrong_type"
                            else
                                null
                        } else if (missingSource) {
                            e1 =
                                Exception("Unusable marketplace API result (missing source URL) for license $joParams, result ${result.response}")
                            logExceptionMessage = "marketplace_api_error_missing_source"
                        }

                        e1?.let(::logError)

                        // If any ping returned null, nothing is posted and the callback is never
                        // called.
                        if (pingThumbAndSrc != null) {
                            asyncContext.uiThread(
                                ObtainLicenseResult(
                                    cb = callback, success = pingThumbAndSrc, assets = assets, logExceptionMessage = logExceptionMessage, logExceptionOrNull = e1, onError = onError, joParams = joParams, result = result, asyncContext = asyncContext
                                )
                            )
                        }

                        // When the caller had no library, this runs after the UI post is queued,
                        // whatever the validation outcome.
                        if (!hadLibrary)
                            (asyncContext.weakRef.get() as Activity?)?.openDefaultLicenseScreen()
                    } catch (e: Throwable) {
                        // A throw before the uiThread post leaves callback and onError uncalled;
                        // the error is only reported.
                        reportError(e)
                    }
                }
                (code == 402 || code == 400) -> {
                    asyncContext.uiThread(
                        ObtainLicenseBadRequest(
                            cb = callback, licenseContentType, result, joParams, onError, asyncContext
                        )
                    )
                }
                response is JSONObject -> {
                    val e = Exception("payment/gateway/stripe/process failed with $code - $response ### params $joParams")
                    logWarning(e)
                    asyncContext.uiThread(
                        ObtainLicenseFailure(
                            onError, e, cb = callback, joParams, result, asyncContext
                        )
                    )
                }
                response != null -> {
                    // A quoted string body such as "Card declined" loses its surrounding quote
                    // marks. A body quoted on one side only is left as it is.
                    val displayedResponse = response.toString().removeSurrounding("\"")

                    val e = Exception("payment/gateway/stripe/process failed with $code - ${displayedResponse.toSafeHtmlString()} ### params $joParams")
                    logWarning(e)
                    asyncContext.uiThread(
                        ObtainLicenseFailureText(
                            onError, e, cb = callback, joParams, result, asyncContext
                        )
                    )
                }
                else -> {
                    // Reached only for a null response with a code not handled above.
                    asyncContext.uiThread(ObtainLicenseEmpty(cb = callback))
                }
            }
        }
    }

    /**
     * showFeedback opens the feedback form, with logs, only while the activity reference is still
     * alive.
     */
    companion object {

        /* Show feedback form */
        fun showFeedback(
            asyncContext: AsyncContext<*>, params: JSONObject, result: ApiResponse<Any>, reason: String, e: Exception
        ) {
            (asyncContext.weakRef.get() as Activity?)?.showFeedbackForm(
                includeLogs = true, extraInfo = ObtainLicenseFeedback(reason, e, params, result)
            )
        }

        /**
         * Adds the request params and the raw response to the given object and returns that same
         * object, since JSONObject.put returns its receiver. A null response removes any existing
         * response key.
         */
        fun putRequestParamsAndResponse(json: JSONObject, params: JSONObject, result: ApiResponse<Any>): JSONObject = json.put(
                   "request_params", params
            ).put(
                "response", result.response
            )
        }
}
