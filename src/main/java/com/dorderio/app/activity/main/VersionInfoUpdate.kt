/*
 * Sets the version preference title to the app version line, followed by the API version and hash
 * from the response.
 */
package com.dorderio.app.activity.main

import androidx.preference.Preference
import app.networkcheck.ApiResponse
import org.json.JSONObject

class VersionInfoUpdate(
    private val versionCode: Preference?,
    private val versionAndEnvironment: String
) : (ApiResponse<JSONObject>) -> Unit {
    override fun invoke(response: ApiResponse<JSONObject>) {
        // If the data is null or a key is missing, the version shows failed and the hash falls
        // back to the HTTP code, for example API version: failed (500).
        versionCode?.title = versionAndEnvironment + "\n" +
                "API version: ${response.data?.optString("version", null) ?: "failed"} " +
                "(${response.data?.optString("hash", null) ?: response.code})"
    }
}
