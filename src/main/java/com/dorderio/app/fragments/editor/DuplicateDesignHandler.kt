/*
 * Handles the server reply to duplicating a page: on success it inserts newPage after the original
 * and selects it, otherwise it only hides progress.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.utilities.hideProgress
import app.model.DesignPage
import app.networkcheck.ApiResponse
import kotlin.math.min

class DuplicateDesignHandler(
    private val order: PageOrder,
    private val page: DesignPage,
    private val newPage: DesignPage,
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        // Either an id or a design_id key counts as success; id wins when both are present.
        if (response.json?.has("id") == true || response.json?.has("design_id") == true) {
            // One past the original, capped at the page count; if page is missing, indexOf gives
            // -1 and the copy goes to index 0.
            val i = min(
                order.items.indexOf(page) + 1,
                order.project.pages.size
            )

            newPage.designId =
                if (response.json!!.has("id"))
                    response.json!!.getLong("id")
                else
                    response.json!!.getLong("design_id")
            newPage.thumbnailUrl = order.project.thumbnailUrlFor(newPage.designId)

            // Both lists get the same insert so their indexes stay aligned.
            order.project.pages.add(i, newPage)
            order.add(i, newPage)
            order.selectPage(i, true)
            order.refreshProject(true)
            order.showProgress(View.GONE)
        } else {
            order.hideProgress()
            order.showProgress(View.GONE)
        }
    }
}
