/*
 * Runs on the UI thread after duplication fails. It hides progress and shows a contact-error
 * dialog tagged duplicate_video.
 */
package com.dorderio.app.activity.main

import android.view.View
import com.dorderio.app.utilities.showContactErrorDialog

internal class DuplicateProjectError(val error: Throwable) : (Projects) -> Unit {
    override fun invoke(p: Projects) {
        p.showProgress(View.GONE)
        p.activity?.showContactErrorDialog("duplicate_video", error)
    }
}
