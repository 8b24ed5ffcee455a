/*
 * Returns purchase_id only for brand_template purchases, otherwise null.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

private val ownedTemplateId = { it: JSONObject ->
    if (it.optString("purchase_type") == "brand_template") it.getLong("purchase_id") else null
}
