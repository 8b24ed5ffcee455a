/*
 * Share button handler for the report dialog: it marks the project as rated in preferences when a
 * project ID exists, then shares the project.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.shareProject
import app.util.Prefs

internal class ReportPdfShareClick(private val activity: DesignEditorActivity) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        if (activity.projectId != null) {
            Prefs.putBoolean(prefs, "prefsKeyProjectWasRated_${activity.projectId}", true)
        }

        activity.shareProject(App.THIS)
    }
}
