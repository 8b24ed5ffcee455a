/*
 * Parses the restrictions string into a JSONObject for callback; a parse error is not caught here,
 * so it propagates out of invoke.
 */
package com.dorderio.app.activity.main

import org.json.JSONObject

class GetRestrictionsCallback(private val callback: (data: JSONObject) -> Unit) : Function1<String, Unit> {

    override fun invoke(restrictions: String) = callback(JSONObject(restrictions))
}
