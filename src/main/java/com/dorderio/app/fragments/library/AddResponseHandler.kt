/*
 * Handles the server reply to adding a brand kit content item. A non-null payload becomes a
 * BrandKitContent, which takes the requested item's resource when the reply has none. Its content
 * type is recorded in preferences, and its asset is then loaded through an AddContentAction that
 * holds the placeholders, both content objects and andDo. A null payload hides progress and
 * reports the failure.
 */
package com.dorderio.app.fragments.library

import app.networkcheck.ApiResponse
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.utilities.getUserPreferences
import org.json.JSONArray
import org.json.JSONObject
import resources.getString
import app.util.putString

internal class AddResponseHandler(
    private val thisAdd: BrandKitContent,
    private val placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
    private val andDo: () -> Unit
) : (Any?) -> Unit {
    override fun invoke(data: Any?) {
        val response = data as ApiResponse<*>

        val contentJson = response.data

        if (contentJson != null) {
            val content = BrandKitContent(contentJson)

            if (content.resource == null)
                content.setResource(thisAdd.resource)

            // Append the added content type to the stored details, if any are stored yet
            if (getUserPreferences().contains("prefsKeyDetails")) {
                val preferences = getUserPreferences()
                // Example: stored [{"type":"a"}] with content type b is rewritten as
                // [{"type":"a"},{"type":"b"}].
                preferences.putString(
                    "prefsKeyDetails",
                    JSONArray(getUserPreferences().getString("prefsKeyDetails", "[]"))
                        .put(JSONObject().put("type", content.contentType)).toString()
                )
            }

            // With no fragment activity the handler returns here, so getAsset is not called.
            content.getAsset(
                placeholders.fragmentActivity ?: return,
                placeholders.brandKitContext,
                AddContentAction(
                    placeholders,
                    content,
                    thisAdd,
                    andDo
                )
            )
        } else {
            placeholders.hideProgress()
            placeholders.onRequestFailed(true)
        }
    }
}
