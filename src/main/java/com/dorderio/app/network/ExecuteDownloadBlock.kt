/*
 * Runs on an Anko background context after a download to settle the final list of files. It shows
 * that list on the UI thread, shares it if a target package is set, and then clears the
 * per-request share preference.
 */
package com.dorderio.app.network

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.utilities.showNoFilesError
import app.util.Prefs
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import com.dorderio.core.util.log

class ExecuteDownloadBlock(
    private val userPrefs: SharedPreferences,
    private val requestId: String,
    private val paths: List<String>?,
    private val onDownload: OnDownload,
    private val path: String,
    private val downloadId: Long?,
    private val url: String
) : (AnkoAsyncContext<Context>) -> Unit {

    override fun invoke(ac: AnkoAsyncContext<Context>) {
        try {
            // Order of choice: several paths with zip on and zipUnzip off are packed into one
            // archive. Other given paths are used as they are. With no paths, zipUnzip expands the
            // download, and otherwise the single path is used. For example, paths=[a,b] with
            // zip=true gives one archive.
            val files = if (paths != null && paths.isNotEmpty() && onDownload.zip && !onDownload.zipUnzip) {
                listOf(onDownload.zip(ac, paths))
            } else if (paths != null) {
                paths.toMutableList()
            } else if (onDownload.zipUnzip) {
                onDownload.unzip(ac, path, downloadId)
            } else {
                listOf(path)
            }

            if (files.isNotEmpty()) {
                val shareOnCompletion = onDownload.shareToPackage != null

                ac.uiThread {
                    OnDownload.showDownloadResult(it, downloadId, url, path, files, shareOnCompletion, onDownload.printOrder)
                }

                if (shareOnCompletion)
                    onDownload.share(ac, url, files)
            } else {
                ac.uiThread { it.showNoFilesError() }
            }
        } catch (t: Throwable) {
            t.log(6)

            ac.uiThread { it.showNoFilesError() }
        }

        // Sits outside the try so the key is removed after both success and failure.
        Prefs.remove(userPrefs, "prefsKeyShareAfterDownload_$requestId")
    }
}
