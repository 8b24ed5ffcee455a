/*
 * Resolves a file and its name from an intent through fileFrom, then hands both to callback on the
 * UI thread. If callback throws, the throwable becomes the cause of the exception captured when
 * this object was built. That exception is reported, a failure toast is shown, and callback runs
 * again with nulls.
 */
package com.dorderio.core.util

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import helpers.reportException
import org.jetbrains.anko.uiThread
import com.dorderio.certificates.R
import okhttp3.Call
import java.io.File

class FileFromContext(
    private val intent: Intent,
    private val tempContentUriFolder: File,
    private val useContentUriOnly: Boolean,
    private val overwriteExistingFile: Boolean,
    private val onDocumentNameFound: ((Context, name: String) -> Unit)?,
    private val onExtensionFound: ((Context, extension: String) -> Unit)?,
    private val downloadFolder: File,
    private val onHeavyProcessing: ((Context, Call) -> Unit)?,
    private val callback: (Context, File?, String?) -> Unit,
    private val fullStackTraceException: Exception
) : (AsyncContext<Context>) -> Unit {

    override fun invoke(b: AsyncContext<Context>) {
        val (file, name) = b.fileFrom(
            intent, tempContentUriFolder, useContentUriOnly, overwriteExistingFile, onDocumentNameFound, onExtensionFound, downloadFolder, onHeavyProcessing
        )

        // The context used inside this block is the one uiThread passes in, not one captured
        // earlier.
        b.uiThread { context ->
            try {
                callback.invoke(context, file, name)
            } catch (e: Throwable) {
                fullStackTraceException.initCause(e)
                reportException(fullStackTraceException)
                context.showToastRes(R.string.terrible_failure)
                // callback must accept null for both file and name, since this path passes both
                // that way.
                callback.invoke(context, null, null)
            }
        }
    }
}
