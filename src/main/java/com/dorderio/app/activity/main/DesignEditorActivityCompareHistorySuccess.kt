package com.dorderio.app.activity.main

import app.util.Prefs
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.util.doAsyncDefault

/**
 * Compares the editor's history version of the current page with the version stored on the
 * device: a newer stored version holds changes that never reached the server, and the user is
 * offered to restore them.
 */
internal class DesignEditorActivityCompareHistorySuccess(private val activity: DesignEditorActivity) : (String) -> Unit {
    override fun invoke(current: String) {
        // currentPage counts from 1; without a page at that index there is nothing to compare.
        val page = activity.project?.pages?.getOrNull(activity.currentPage - 1) ?: return
        val stored = Prefs.getInt(userPrefs(), "prefsKeyLatestVersionStoredForId_${page.designId}")
        // A version that is not a number stops the comparison.
        val version = current.toIntOrNull() ?: return

        // Restoring also needs the stored SVG file to still exist on the device.
        if (stored > version && page.svgFile.exists())
            activity.doAsyncDefault(RestoreVersionAsync(page, stored, activity))
    }
}
