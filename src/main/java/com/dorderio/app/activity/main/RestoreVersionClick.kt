/*
 * Restore button handler: it asks the editor web view to restore history from the saved SVG and
 * stores the new cached page count as the design's latest version.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import com.dorderio.app.utilities.prefs
import app.util.Prefs
import web.invoke
import com.dorderio.core.util.Logger2
import app.model.DesignPage

internal class RestoreVersionClick(
    private val version: Int,
    private val activity: DesignEditorActivity,
    private val webActivity: DesignEditorActivity,
    private val svg: String,
    private val page: DesignPage
) : (DialogInterface) -> Unit {

    override fun invoke(it: DialogInterface) {
        Logger2.d("Restoring version ${version}")

        // Incremented before the save below, so the stored value is the count after this restore,
        // e.g. 4 becomes 5 and 5 is stored.
        activity.cachedPageCount++

        webActivity.webView?.run {
            // invoke quotes and escapes the SVG as a script string argument, so nothing more
            // is escaped here.
            invoke("history", "restore", svg)
        }

        Prefs.putInt(prefs, "prefsKeyLatestVersionStoredForId_${page.designId}", activity.cachedPageCount)
    }
}
