/*
 * Runs after a page save. If the page was edited, it records the page as rendered. When
 * dismissDialog returns true, it runs any pending save action, or shows a support toast if no
 * project is loaded.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import com.dorderio.core.util.iToast
import app.util.ThemeUtils

class PageSavedAction(private val activity: DesignEditorActivity, private val wasEdited: Boolean) : () -> Unit {
    override fun invoke() {
        if (wasEdited)
            activity.addCurrentPageToRendered()

        if (activity.dismissDialog()) {
            activity.pendingActionOnSave?.let { action ->
                if (activity.project != null)
                    activity.runActionOnSave(action, true)
                else
                    iToast(activity, ThemeUtils.formatString(R.string.something_went_wrong_please_contact_s, ThemeUtils.getString(R.string.support_at_app_com)))
            }
        }

        // Cleared even when the dialog was not dismissed, so an action not run here is discarded.
        activity.pendingActionOnSave = null
    }
}
