package com.dorderio.app.activity.main

import com.dorderio.core.util.Logger2

/**
 * Without the editor's history version nothing can be compared; the page is used as the editor
 * has it.
 */
internal class DesignEditorActivityCompareHistoryFailure(private val activity: DesignEditorActivity) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        // The failure is only logged; nothing is restored and the page stays as it is.
        Logger2.warn(Exception("Unable to compare the history of project ${activity.projectId}", t))
    }
}
