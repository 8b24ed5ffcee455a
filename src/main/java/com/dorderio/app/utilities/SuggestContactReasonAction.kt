/*
 * Writes the stored reason into the given JSON under "reason", replacing any existing value.
 */
package com.dorderio.app.utilities

import kotlin.jvm.internal.Lambda
import org.json.JSONObject

internal class SuggestContactReasonAction(private val reason: String) : Lambda<Unit>(1), (JSONObject) -> Unit {
    override fun invoke(jo: JSONObject) {
        jo.put("reason", reason)
    }
}
