/*
 * Feeds the element array from the editor's added event into applyElementsFromJson. The removed
 * listener calls the same method with remove set to true.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

/**
 * Applies the received elements as additions or updates. A null array is ignored.
 */
internal class DesignEditorActivityElementsAdded(private val activity: DesignEditorActivity) : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, jsonElementsArray: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        if (jsonElementsArray != null)
            activity.applyElementsFromJson(jsonElementsArray, remove = false)
    }
}
