/*
 * Resolves the file for a ScheduledImport off the UI thread, then posts it to
 * ScheduledImportFetchAction on the UI thread with a stored password and a display name. An HTTP
 * url maps to a file path saved in prefs, any other urlString is taken as a path, and a uri is
 * copied into the activity's temporary documents folder.
 */
package com.dorderio.app.utilities

import android.content.Intent
import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.fileFrom
import common.getStoredString
import app.util.putString
import com.dorderio.app.utilities.prefs
import com.dorderio.core.util.nullIfEmpty
import org.jetbrains.anko.uiThread
import app.search.isHttpUrl
import java.io.File

/**
 * An async task that resolves the file to import.
 */
internal class ScheduledImportDoAsync(private val scheduledImport: ScheduledImport) : (AnkoAsyncContext<ToolbarActivity>) -> Unit {
    override fun invoke(doAsync: AnkoAsyncContext<ToolbarActivity>) {
        // Only HTTP urls count as url. A non-HTTP urlString falls through to the path branch
        // below, and url stays null for the name lookup.
        val url = scheduledImport.urlString?.takeIf { it.isHttpUrl }

        val file = when {
            url != null -> File(prefs(null).getStoredString("prefsKeyPdfFilePathForUrl_" + url))
            scheduledImport.urlString != null -> File(scheduledImport.urlString)
            scheduledImport.uri != null -> {
                // If the activity has been collected, the task returns without posting anything to
                // the UI thread.
                val activity = doAsync.weakRef.get() ?: return

                val destFolder = activity.getDocumentsTempFolder()
                val (f, originalPath) = doAsync.fileFrom(
                    Intent().setData(scheduledImport.uri),
                    destFolder,
                    false,
                    true,
                    ScheduledImportFileFrom(doAsync),
                    null,
                    destFolder,
                    null
                )

                // Keyed by the copied file's path, so later lookups can find where the content
                // came from.
                if (f != null && originalPath != null)
                    prefs.putString("prefsKeyOriginalPathForPath_" + f.path, originalPath)

                f
            }
            else -> null
        }

        val path = file?.path.orEmpty()
        val password = prefs.getStoredString("prefsKeyPdfPasswordForPath_" + path).nullIfEmpty()
        val name = when {
            url != null -> prefs(null).getStoredString("prefsKeyNameForUrl_" + url)
            file != null -> file.name
            else -> "PDF"
        }

        doAsync.uiThread(
            ScheduledImportFetchAction(
                file,
                scheduledImport,
                password,
                url,
                name
            )
        )
    }
}
