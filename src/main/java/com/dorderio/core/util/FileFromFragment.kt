/*
 * Does the same file resolution as the Context variant, but on behalf of a fragment. fileFrom runs
 * against the fragment's activity, and each optional hook is wrapped so it reaches the fragment
 * only while the fragment is still held. If the fragment or its activity is already gone, nothing
 * runs, not even callback. Results return on the UI thread with the same report, toast and null
 * retry on failure.
 */
package com.dorderio.core.util

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import org.jetbrains.anko.AnkoAsyncContext as AsyncContext
import helpers.reportException
import org.jetbrains.anko.uiThread
import com.dorderio.certificates.R
import okhttp3.Call
import java.io.File
import java.lang.ref.WeakReference

class FileFromFragment(
    private val intent: Intent,
    private val tempContentUriFolder: File,
    private val useContentUriOnly: Boolean,
    private val overwriteExistingFile: Boolean,
    private val onDocumentNameFound: ((Fragment, name: String) -> Unit)?,
    private val onExtensionFound: ((Fragment, extension: String) -> Unit)?,
    private val downloadFolder: File,
    private val onHeavyProcessing: ((Fragment, Call) -> Unit)?,
    private val callback: (Fragment, File?, String?) -> Unit,
    private val fullStackTraceException: Exception
) : (AsyncContext<Fragment>) -> Unit {

    override fun invoke(b: AsyncContext<Fragment>) {
        // The method returns quietly, with no callback, when the fragment was collected or has no
        // activity.
        val f = b.weakRef.get() ?: return
        val c = f.activity ?: return
        // Resolve against the activity, but report back to the fragment only while it is still around
        val extraWeakRef = WeakReference<Context>(c)
        val extraAsyncContext = AsyncContext(extraWeakRef)
        // Each wrapper ignores the Context that fileFrom supplies and looks the fragment up again
        // at call time, dropping the call if it is gone.
        val (file, name) = extraAsyncContext.fileFrom(
            intent, tempContentUriFolder, useContentUriOnly, overwriteExistingFile,
            onDocumentNameFound?.let { callback ->
                { _, name -> b.weakRef.get()?.let { f -> callback(f, name) } }
            },
            onExtensionFound?.let { callback ->
                { _, extension -> b.weakRef.get()?.let { f -> callback(f, extension) } }
            },
            downloadFolder,
            onHeavyProcessing?.let { callback ->
                { _, task -> b.weakRef.get()?.let { f -> callback(f, task) } }
            }
        )

        b.uiThread { fragment ->
            try {
                callback.invoke(fragment, file, name)
            } catch (e: Throwable) {
                fullStackTraceException.initCause(e)
                reportException(fullStackTraceException)
                fragment.showFragmentToastRes(R.string.terrible_failure)
                callback.invoke(fragment, null, null)
            }
        }
    }
}
