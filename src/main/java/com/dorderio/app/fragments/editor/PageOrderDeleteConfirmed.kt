/*
 * Handles the positive button of the delete-page dialog by asking PageOrder to delete the design
 * at currentPage while showing progress.
 */
package com.dorderio.app.fragments.editor

import android.content.DialogInterface
import android.view.View
import com.dorderio.app.utilities.showOnlineCheckToast

    internal class PageOrderDeleteConfirmed(private val pageOrder: PageOrder) : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            // getOrNull turns an out-of-range currentPage into a no-op, with nothing deleted and
            // no progress shown.
            pageOrder.items.getOrNull(pageOrder.currentPage)?.let { page ->
                if (!showOnlineCheckToast(pageOrder.activity)) {
                    // Reached only when showOnlineCheckToast returns false, and progress is shown
                    // before deleteDesign starts.
                    pageOrder.showProgress(View.VISIBLE)
                    pageOrder.deleteDesign(page)
                }
            }
        }
    }
