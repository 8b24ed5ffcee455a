/*
 * Opens a GIF handed to the app as a segment. It fetches the incoming file into a pending file,
 * checks that the file decodes as an image and then passes its URI to handleUri. On a missing file
 * or a failed decode, the progress dialog is dismissed, and a toast is shown only if dismissDialog
 * returns true.
 */
package com.dorderio.app

import app.billing2.AnalyticsLogger
import app.search.AppUtils
import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.app.utilities.getPendingFile
import com.dorderio.core.util.fetch
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.loadFileHighPriority
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toast

class GifSegmentRedirectActivity : VideoProjectRedirectActivity() {

    val retryable = true

    val cancelable = true

    // A GIF is read like an image and opens as a segment of its own
    override val videoPicker = true

    override val shouldAddToProject = false

    override fun getPermissionRationale(): Int = R.string.s_needs_access_to_your_gallery_for_you_to_use_your_videos

    override fun openFile() {
        AnalyticsLogger.logEventSimple("Open GIF segment", true, true)

        showOrUpdateProgress(R.string.loading)

        // A null pending file ends the attempt with an error toast.
        val f = getPendingFile()

        if (f != null) {
            fileFrom(intent, f, true, onDocumentNameFound = { _, name ->
                dialog?.setProgressMessage(ThemeUtils.formatString(R.string.fetching_file_s, name))
            }, onHeavyProcessing = { _, call ->
                showOrUpdateProgress(R.string.this_may_take_a_while, R.string.downloading_file)
                dialog?.setOnDismissListener {
                    // Once the fetch turns heavy, dismissing the dialog cancels the running call
                    // and closes the screen.
                    call.cancel()
                    finish()
                }
            }) { _, file, inaccessibleExternalPath ->
                if (file != null) {
                    // The result can arrive after the activity has closed; then nothing is loaded
                    // or shown.
                    if (!isFinishing && !isDestroyed) {
                        loadFileHighPriority(file).fetch(this) { bitmap ->
                            if (bitmap != null) {
                                // The bitmap only proves that the file decodes, so it is recycled
                                // at once and the file's URI is passed on instead.
                                bitmap.recycle()
                                handleUri(AppUtils.fileUri(file), inaccessibleExternalPath)
                            } else if (dismissDialog()) {
                                toast(R.string.we_could_not_process_your_request_at_this_time)
                            }
                        }
                    }
                } else if (dismissDialog()) {
                    toast(R.string.the_selected_file_seems_to_be_missing)
                }
            }
        } else if (dismissDialog()) {
            toast(R.string.we_could_not_process_your_request_at_this_time)
        }
    }
}
