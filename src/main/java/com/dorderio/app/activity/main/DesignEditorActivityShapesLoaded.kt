/*
 * Listener for loaded shapes that re-posts only the elements array as a cmdProcessShapes event;
 * the JSON object and string it also receives are never read.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * Forwards a shape elements array as a cmdProcessShapes event with no delay. A null array is
 * ignored.
 */
internal object DesignEditorActivityShapesLoaded : (JSONObject?, JSONArray?, String?) -> Unit {
    override fun invoke(@Suppress("NAME_SHADOWING") ignore1: JSONObject?, jsonElementsArray: JSONArray?, @Suppress("NAME_SHADOWING") ignore3: String?) {
        if (jsonElementsArray != null)
            Event("cmdProcessShapes", jsonElementsArray).post(0L)
    }
}
