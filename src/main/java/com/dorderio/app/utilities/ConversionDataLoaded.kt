/*
 * Handles the API response for one data URL. If a progress indicator was shown, it is cleared
 * first. The JSON is then cached under that URL and passed to the callback. If no JSON came back,
 * an unknown error is shown instead.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.putCachedJson
import app.networkcheck.ApiResponse
import com.dorderio.core.util.getToolbarActivity
import com.dorderio.core.util.notificationManager
import org.json.JSONObject

class ConversionDataLoaded(private val context: Context, private val dataUrl: String, private val callback: (JSONObject) -> Unit, private val showProgress: Boolean) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        // When there is no toolbar activity, progress was tracked by a notification, so the one
        // whose id is the URL's hash code is cancelled.
        if (showProgress && context.getToolbarActivity() == null)
            context.notificationManager.cancel(dataUrl.hashCode())

        // A null activity makes the comparison true, so the response is still handled. Only a
        // dismissDialog() that returns false stops it.
        if (!showProgress || context.getToolbarActivity()?.dismissDialog() != false) {
            response.json.let {
                if (it != null) {
                    dataUrl.putCachedJson(it)
                    callback(it)
                } else
                    context.getToolbarActivity().showUnknownError()
            }
        }
    }
}
