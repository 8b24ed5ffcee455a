/*
 * Dialog click handler that discards a stored page version by tracking the page again, deleting
 * its SVG file and clearing its latest-version preference.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.prefs
import app.util.Prefs
import com.dorderio.core.util.Logger2
import app.model.DesignPage

internal class DiscardVersionClick(
    private val version: Int,
    private val activity: DesignEditorActivity,
    private val page: DesignPage
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        Logger2.w("User requested to discard version ${version}")

        activity.setTrackedPage(page, true)
        page.svgFile.delete()

        // Keyed by design ID, the same key RestoreVersionClick writes on restore.
        Prefs.remove(prefs, "prefsKeyLatestVersionStoredForId_${page.designId}")
    }
}
