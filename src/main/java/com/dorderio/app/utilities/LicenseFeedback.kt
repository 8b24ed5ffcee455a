package com.dorderio.app.utilities

import android.app.Activity
import app.networkcheck.ApiResponse
import org.json.JSONObject
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext

/** Contacting support about a failed licence: the feedback form with the request and answer. */
internal class LicenseSuggestAction(
    private val reason: String,
    private val e: Exception,
    private val context: AsyncContext<Activity>,
    private val joParams: JSONObject,
    private val response: ApiResponse<Any>
) : () -> Unit {
    /**
     * Hands over to ObtainLicenseCallback.showFeedback with the data kept here.
     */
    override fun invoke() = ObtainLicenseCallback.showFeedback(context, joParams, response, reason, e)
}

/** The data of a licence problem in the feedback form: reason, error, request and answer. */
internal class ObtainLicenseFeedback(
    private val reason: String,
    private val e: Exception,
    private val params: JSONObject,
    private val result: ApiResponse<Any>
) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        // put returns the same object, so reason and error are in json before the request and
        // answer are added to it.
        json.put("reason", reason).put("error", formatError(e))
        ObtainLicenseCallback.putRequestParamsAndResponse(json, params, result)
    }
}
