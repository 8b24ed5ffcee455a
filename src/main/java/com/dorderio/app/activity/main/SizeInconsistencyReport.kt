/*
 * Adds print-error details to a feedback JSON object: a reason tag, the project format without
 * several fields, the selected pages, and every page's size. The activity's project and pages are
 * read at call time.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.toJsonString
import org.json.JSONObject

internal class SizeInconsistencyReport(private val activity: OrderPrintActivity) : (JSONObject) -> Unit {
    override fun invoke(json: JSONObject) {
        json.put("reason", "print_error")
        json.put(
            "project_format",
            activity.project.format?.let {
                // The format is serialized and parsed back so keys can be removed. A null format
                // puts null, which org.json treats as removing the key.
                JSONObject(it.toJsonString()).apply {
                    remove("is_custom")
                    remove("num_layouts")
                    remove("status")
                    remove("formats")
                    remove("hidden")
                    remove("show_on_menu")
                }
            }
        )
        // Gives "all" when every page is selected; otherwise 1-based numbers, so indices [0, 2]
        // become "1, 3".
        json.put(
            "selected_pages",
            activity.pages
                .let { pages ->
                    if (pages.size == activity.project.pages.size) "all" else pages
                        .map { it.inc() }
                        .joinToString()
                }
        )
        // A page with formatId "a", width 10, height 20 and unit "cm" gives "a: 10x20cm"; an empty
        // formatId drops the prefix.
        json.put(
            "all_page_sizes",
            activity.project.pages.joinToString {
                "${if (it.formatId.isNotEmpty()) "${it.formatId}: " else ""}${it.width}x${it.height}${it.unit}"
            }
        )
    }
}
