/*
 * Handles the server reply to moving a page from position to targetPosition. On success it keeps
 * the selection on the same page, rebinds every shifted item and reports through onPagesUpdated
 * with a PageMovedAction. On failure it moves the page back from targetPosition to position in
 * both project.pages and the adapter items.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import com.dorderio.app.utilities.hideProgress
import com.dorderio.certificates.R
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.toast
import com.dorderio.core.util.Logger2
import app.networkcheck.ApiResponse
import kotlin.math.max
import kotlin.math.min

class PageMoveResponseHandler(private val position: Int, private val targetPosition: Int, private val order: PageOrder) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        if (response.json?.optString("status") == "success") {
            // Keep the selection on the same page when the move shifted it
            val firstPosition = min(position, targetPosition)
            val lastPosition = max(position, targetPosition)

            val inRangeDirection = when {
                // The moved page was selected, so the selection follows it to targetPosition.
                position == order.currentPage -> {
                    order.selectPage(targetPosition)
                    null
                }
                // A selected page inside the span shifts by one, e.g. moving 5 to 2 with page 3
                // selected sends the selection to 4, while moving 2 to 5 sends it to 2.
                order.currentPage in firstPosition..lastPosition -> if (position > targetPosition) 1 else -1
                else -> null
            }

            if (inRangeDirection != null)
                order.selectPage(order.currentPage + inRangeDirection)

            // Rebinds the whole shifted span, e.g. moving 2 to 5 refreshes four items starting at
            // the adapter position of 2.
            order.notifyItemRangeChanged(order.toAdapterPosition(firstPosition), 1 + lastPosition - firstPosition)
            order.onPagesUpdated(true, PageMovedAction(position, targetPosition, order))
        } else {
            try {
                order.hideProgress()

                // Takes the page out of targetPosition and reinserts it at position in both lists,
                // keeping them aligned.
                order.project.pages.add(position, order.project.pages.removeAt(targetPosition))
                order.items.add(position, order.items.removeAt(targetPosition))

                order.notifyItemMoved(order.toAdapterPosition(targetPosition), order.toAdapterPosition(position))
            } catch (e: Throwable) {
                Logger2.wtf(e)
                order.toast(R.string.terrible_failure)
                order.goBack()
            }

            // Progress is hidden here only when hosted in a ContainerActivity.
            if (order.activity is ContainerActivity)
                order.showProgress(View.GONE)
        }
    }
}
