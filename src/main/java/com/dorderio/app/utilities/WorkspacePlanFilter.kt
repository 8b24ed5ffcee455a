/*
 * A predicate over a company JSON object: true only when its subscription_plan string equals
 * workspace, so a missing key gives false.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.optStringOrDefault
import org.json.JSONObject

object WorkspacePlanFilter : (JSONObject) -> Boolean {
    override fun invoke(company: JSONObject): Boolean = optStringOrDefault("subscription_plan", null, company) == "workspace"
}
