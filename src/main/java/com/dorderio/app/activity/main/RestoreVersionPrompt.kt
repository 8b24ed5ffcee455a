/*
 * UI-thread step that closes the print action and shows a non-cancelable dialog asking whether to
 * restore unsaved changes, with buttons wired by RestoreVersionAlert using the loaded SVG.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.test.editor
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatResource
import com.dorderio.core.util.showNonCancelableDialog
import app.model.DesignPage

internal class RestoreVersionPrompt(
    private val version: Int,
    private val outer: DesignEditorActivity,
    private val svg: String,
    private val page: DesignPage,
) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        activity.closePrintAction()

        val dialog = activity.alertCompatResource(
            R.string.this_design_has_unsaved_changes_from_the_last_time_you_worked_on_it_etc,
            R.string.restore_previous_changes_q,
            RestoreVersionAlert(version, outer, activity, svg, page)
        ).showNonCancelableDialog(
            editor.button.restore.key,
            editor.button.discard.key
        )

        // A null result means no dialog was shown, so the design is added to hiddenIds only when
        // the prompt is actually up.
        if (dialog != null) {
            activity.hiddenIds.add(page.designId)
        }
    }

}
