/*
 * Parses a JSON array string into the activity's elements and starts background removal for the
 * first image element found; if there is no image, nothing happens.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ElementType
import org.json.JSONArray

internal class BackRemovalJsonLambda(private val activity: DesignEditorActivity) : (String) -> Unit {
    override fun invoke(json: String) {
        activity.getElementsFromJson(JSONArray(json), true).let {
            val image = it.firstOrNull { it.type == ElementType.image }

            if (image != null)
                DesignEditorActivity.startBackRemovalForSingleImage(activity, image.id)
        }
    }
}
