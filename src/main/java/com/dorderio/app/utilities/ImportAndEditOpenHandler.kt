/*
 * Handles the open-existing-project button. It sets the shared reacted flag, shows a toast with
 * the project title and redirects to the editor with the imported project.
 */
package com.dorderio.app.utilities

import com.dorderio.core.util.toast
import android.content.DialogInterface
import com.dorderio.app.model.Project
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToast
import kotlin.jvm.internal.Ref
import app.util.ThemeUtils

internal class ImportAndEditOpenHandler(
    private val reacted: Ref.BooleanRef,
    private val activity: ToolbarActivity,
    private val importedProject: Project,
    private val finishOnEdit: Boolean
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        reacted.element = true

        activity.toast(ThemeUtils.formatString(R.string.opening_pdf_project_named_s, importedProject.title))

        RedirectTarget.OPEN_EDITOR.go(activity, importedProject.projectId, project = importedProject)

        // With finishOnEdit the whole activity closes; otherwise only the dialog is dismissed and
        // the activity stays.
        if (finishOnEdit)
            activity.finish()
        else
            activity.dismissDialog()
    }
}
