/*
 * Merges a server map of endpoint versions into Cache.versionedEndpoints and saves the whole map
 * as JSON in global preferences. It then tells the callback whether a result arrived and whether
 * the saved JSON differs from the string it was given.
 */
package com.dorderio.app.utilities

import android.util.Log
import app.networkcheck.ApiResponse
import com.dorderio.app.model.Cache
import org.json.JSONObject
import app.util.Prefs
import app.util.ThemeUtils
import com.dorderio.core.util.Logger2

internal class FetchApiVersionsCallback(private val originalVersionedEndpointsCache: String, private val callback: (Boolean, Boolean) -> Unit) : (ApiResponse<Any>) -> Unit {
    override fun invoke(response: ApiResponse<Any>) {
        var modified = false

        response.result?.let { result ->
            val jo = result as JSONObject
            // The old saved copy is removed before the rebuild, so if serialization throws, no
            // copy remains.
            Prefs.remove(Prefs.getPreferences(null), "prefsKeyVersionedEndpointsCacheFor_${Cache.keySuffix}")

            for (key in jo.keys()) {
                // Each entry becomes "key?version"; for example, {"key":"fonts","version":3} gives
                // "fonts?3". Keys missing from the response keep their old values.
                Cache.versionedEndpoints[key] = jo.getJSONObject(key).let {
                    "${it.getString("key")}?${it.getInt("version")}"
                }
            }

            try {
                val versionedEndpointsCache = ThemeUtils.gson.toJson(Cache.versionedEndpoints)
                modified = versionedEndpointsCache != originalVersionedEndpointsCache

                Prefs.putString(Prefs.getPreferences(null), "prefsKeyVersionedEndpointsCacheFor_${Cache.keySuffix}", versionedEndpointsCache)
            } catch (e: Throwable) {
                Logger2.log(e, Log.ERROR)
            }
        }

        // With a null result nothing is written and modified stays false.
        callback(response.result != null, modified)
    }
}
