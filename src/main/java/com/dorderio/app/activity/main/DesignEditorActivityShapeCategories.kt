/*
 * Turns the editor's shape category array into a list of labels and posts it at once as
 * cmdGotShapeCategories.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import com.dorderio.app.utilities.mapObjectsTo
import kotlin.jvm.internal.Lambda
import org.json.JSONArray
import org.json.JSONObject

internal object DesignEditorActivityShapeCategories : Lambda<Unit>(3), (JSONObject?, JSONArray?, String?) -> Unit {
    /**
     * A new list is built on each call, so no two posted events share a list.
     */
    override fun invoke(json: JSONObject?, array: JSONArray?, s: String?) {
        // A null array posts nothing; an empty array posts an empty category list.
        array?.let { jaCategories ->
            Event("cmdGotShapeCategories", ArrayList<String>().apply {
                // Each object maps to a localized label or its raw name, so entries may be null.
                jaCategories.mapObjectsTo(this, DesignEditorActivityShapeCategoryLabel)
            }).post(0L)
        }
    }
}
