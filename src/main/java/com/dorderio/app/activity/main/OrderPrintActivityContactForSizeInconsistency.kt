package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject

/**
 * Feedback data for a print order whose pages do not share one size: the project and the size of
 * each page, so support can see which page differs.
 */
internal class OrderPrintActivityContactForSizeInconsistency(private val activity: OrderPrintActivity) : (JSONObject) -> Unit {
    override fun invoke(data: JSONObject) {
        data.put("reason", "print_page_size_inconsistency")
        data.put("project_id", activity.project.encodedId)
        // One string per page, in page order: width, the letter x, height and unit run together
        // with no spaces.
        data.put("page_sizes", JSONArray(activity.project.pages.map { "${it.width}x${it.height}${it.unit}" }))
    }
}
