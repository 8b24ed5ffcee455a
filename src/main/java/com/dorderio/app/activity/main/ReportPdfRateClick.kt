package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.openRatingPage
import com.dorderio.app.utilities.prefs
import app.util.Prefs

/**
 * Rate button of the "great PDF import" dialog: the project counts as rated, then the store's
 * rating page opens.
 */
internal class ReportPdfRateClick(private val activity: DesignEditorActivity) : (DialogInterface) -> Unit {
    /**
     * Without a project id no flag is stored, but the rating page opens either way.
     */
    override fun invoke(it: DialogInterface) {
        // The same per-project flag the share button sets
        if (activity.projectId != null)
            Prefs.putBoolean(prefs, "prefsKeyProjectWasRated_${activity.projectId}", true)

        activity.openRatingPage()
    }
}
