/*
 * Imports an image chosen through the incoming intent as an overlay. When ImageProvider resolves
 * the intent, its URI goes straight to handleUri. Otherwise the intent's content is copied into a
 * temporary file behind a progress dialog, then parsed as SVG off the main thread. If parsing
 * succeeds it is passed to handleUriOrPath as an "svg" path. The progress dialog doubles as the
 * cancel control: dismissing it finishes the activity, and failure paths end with dismissDialog()
 * and a toast.
 */
package com.dorderio.app

import app.billing2.AnalyticsLogger
import android.app.Activity
import androidx.annotation.StringRes
import com.dorderio.app.utilities.parseSvgOrNull
import com.dorderio.app.utilities.tempFile
import com.dorderio.certificates.R
import com.dorderio.core.util.ImageProvider
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toast
import com.pixplicity.sharp.Sharp
import org.jetbrains.anko.uiThread
import app.util.ThemeUtils

class ImageOverlayRedirectActivity : VideoProjectRedirectActivity() {

    val hasGalleryAccess: Boolean =
        true

    override val shouldAddToProject: Boolean
        get() = false

    override fun openFile() {
        AnalyticsLogger.logEventSimple("Add image overlay to Brightleaf project", true, true)

        ImageProvider.fromIntent(intent, this) {
            if (it != null) {
                handleUri(it.uri, null)
            } else {
                showOrUpdateProgress(R.string.loading)
                // Dismissing the loading dialog abandons the import with RESULT_CANCELED.
                dialog?.setOnDismissListener {
                    this@ImageOverlayRedirectActivity.setResult(Activity.RESULT_CANCELED)
                    finish()
                }

                // A null temp file skips the copy and falls through to the generic error toast at
                // the end.
                val file = tempFile()
                if (file != null) {
                    fileFrom(intent, file, true, onDocumentNameFound = { _, name ->
                        dialog?.setProgressMessage(ThemeUtils.formatString(R.string.fetching_file_s, name))
                    }, onHeavyProcessing = { _, call ->
                        showOrUpdateProgress(R.string.this_may_take_a_while, R.string.downloading_file)
                        dialog?.setOnDismissListener {
                            // Once the slow download step starts, dismissing the dialog cancels
                            // the pending call before finishing, rather than only setting
                            // RESULT_CANCELED.
                            call.cancel()
                            finish()
                        }
                    }) { _, file, _ ->
                        if (file != null) {
                            // SVG parsing runs off the main thread; the results go back through uiThread,
                            // which supplies the activity for UI work.
                            doAsyncDefault {
                                // Only files that parse as SVG are handed over
                                if (Sharp.loadFile(file).parseSvgOrNull() != null) {
                                    // The dialog check drops the parsed result if the user
                                    // dismissed the dialog, and with it the activity, while
                                    // parsing was running.
                                    uiThread { activity ->
                                        if (activity.isDialogShowing()) {
                                            activity.handleUriOrPath(file.path, "svg")
                                        }
                                    }
                                } else {
                                    uiThread { activity ->
                                        if (activity.dismissDialog()) {
                                            activity.toast(R.string.we_could_not_process_your_request_at_this_time)
                                        }
                                    }
                                }
                            }
                        } else if (dismissDialog()) {
                            // Here and in the other failure branches the toast appears only when
                            // dismissDialog() returns true.
                            toast(R.string.the_selected_file_seems_to_be_missing)
                        }
                    }
                } else if (dismissDialog()) {
                    toast(R.string.we_could_not_process_your_request_at_this_time)
                }
            }
        }
    }

    /**
     * Message resource used to explain the gallery permission request.
     */
    @StringRes
    override fun getPermissionRationale(): Int =
        R.string.s_needs_access_to_your_gallery_for_you_to_use_your_images

    override val videoPicker: Boolean = true
}
