/*
 * Handles the outcome of a cell edit. It first closes any progress UI, then opens the editor on
 * the returned part or reports why there is no part.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.showGenericError
import com.dorderio.certificates.R
import com.dorderio.core.util.showFragmentToastRes
import java.io.IOException
import kotlin.jvm.internal.Ref
import app.model.FolderItem

internal class CellEditPressResult(val heavyProcessing: Ref.BooleanRef, val projects: Projects, val project: FolderItem) : (VideoPart?, Throwable?) -> Unit {
    override fun invoke(part: VideoPart?, error: Throwable?) {
        if (heavyProcessing.element) {
            // The listener is cleared first so that this dismissal does not run the listener
            // CellEditPressProgress installed.
            projects.progressDialog?.setOnDismissListener(null)
            projects.dismissProgressDialog()
        }

        projects.showProgress(View.GONE)

        if (part != null) {
            // The item may have left the list while the work ran, and in that case nothing opens.
            if (project in projects.items)
                projects.openVideoEditor(project as VideoProject, CellEditPressPartIntent(project, part))
        } else if (error is IOException)
            // With no part, an IOException means a missing file, any other error is shown as
            // generic, and no error at all means the request was cancelled.
            projects.showFragmentToastRes(R.string.the_selected_file_seems_to_be_missing)
        else if (error != null)
            projects.activity.showGenericError()
        else
            projects.showFragmentToastRes(R.string.request_cancelled)
    }
}
