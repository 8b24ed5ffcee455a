/*
 * Writes the fetched SVG content for a design version to the page's SVG file, then records that
 * version number in user prefs, keyed by design ID. Any failure, including null content, is logged
 * as a warning, and the pref stays unchanged.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.userPrefs
import base.putInt
import com.dorderio.core.util.Logger2
import app.model.DesignPage
import org.json.JSONArray
import org.json.JSONObject

class StoreHistoryVersionCallback(
    private val version: Int,
    private val activity: DesignEditorActivity,
    private val page: DesignPage
) : (JSONObject, JSONArray?, String?) -> Unit {

    override fun invoke(json: JSONObject, request: JSONArray?, content: String?) {
        try {
            val svg = content!!
            page.svgFile.outputStream().use { out ->
                svg.byteInputStream().use { it.copyTo(out) }
            }

            // Runs only after the write succeeds. For example, version 7 of design 12 stores 7
            // under prefsKeyLatestVersionStoredForId_12.
            userPrefs().putInt("prefsKeyLatestVersionStoredForId_" + page.designId, version)
            Logger2.debug("Successfully stored version $version")
        } catch (t: Throwable) {
            Logger2.warn(Exception("Unable to store current version $version for project ${activity.project} (ID ${activity.projectId}) and design ${page.designId}", t))
        }
    }
}
