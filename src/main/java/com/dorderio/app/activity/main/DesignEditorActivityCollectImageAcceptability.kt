/*
 * Per-object collector that writes each element's "isAcceptable" flag into the map it is given,
 * keyed by "id". Re-putting an existing key keeps that key's original position in the
 * LinkedHashMap.
 */
package com.dorderio.app.activity.main

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

internal class DesignEditorActivityCollectImageAcceptability(private val acceptableSvgIds: LinkedHashMap<String, Boolean>) : Lambda<Unit>(1), (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        // Later duplicates of an id overwrite earlier entries; missing fields throw from getString
        // or getBoolean.
        acceptableSvgIds[it.getString("id")] = it.getBoolean("isAcceptable")
    }
}
