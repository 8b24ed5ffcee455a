package com.dorderio.app.activity.main

import com.dorderio.app.utilities.showContactErrorDialog

/**
 * Hides progress and reports a failed duplication.
 */
internal class DuplicateProjectError(val error: Throwable) : (Projects) -> Unit {
    override fun invoke(p: Projects) {
        p.showProgress(8)
        p.activity?.showContactErrorDialog("duplicate_video", error)
    }
}
