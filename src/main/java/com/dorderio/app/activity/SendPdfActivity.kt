/*
 * Shows a dialog saying a project's imported PDF failed and offering to send a report; the
 * activity needs an argProjectId extra and closes without it. After the dialog is shown, its
 * positive button gets an ActionClickListener holding the project id, PDF path and dialog, and
 * dismissal goes to a DismissListener.
 */
package com.dorderio.app.activity

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.utilities.getPdfPathForProject
import com.dorderio.app.utilities.sendPdfReport
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.toLoggableUrl
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.dismissSafely
import com.dorderio.core.util.showAlertDialog
import app.listeners2.DismissListener
import app.resources.ActionClickListener

class SendPdfActivity : ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_container_no_toolbar

    companion object {
        const val NO_REQUEST = 0

        /**
         * Sends a report whose text joins the error with the loggable form of the URL, or a
         * placeholder when the URL is null, and dismisses the dialog from the report callback.
         */
        fun reportFailedImport(activity: SendPdfActivity, error: String, url: String?, dialog: AlertDialog) {
            activity.sendPdfReport("FAILED PDF IMPORT: $error ${url?.toLoggableUrl() ?: "-URL missing-"}", "PDF_fail") {
                dialog.dismissSafely()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.report_pdf)

        val projectId = intent.getStringExtra("argProjectId") ?: run {
            finish()
            return
        }
        val path = getPdfPathForProject(projectId)
        // A null path gives the fixed label PDF; otherwise the URL stored under that path's key is
        // used, which may itself be null when none was saved.
        val urlKey = if (path != null) userPrefs().getString("prefsKeyNameForUrl_$path", null) else "PDF"

        // Listeners are attached only after showing, because the dialog's buttons exist only then;
        // if showAlertDialog returns null, no listeners are set.
        alertCompat(
                "${getString(R.string.holy_moly_the_pdf_you_imported_is_not_responding)}\n" +
                        getString(R.string.can_one_of_our_developers_check_your_file_to_investigate_this_further_q),
                getString(R.string.failed_to_import_s, urlKey)
        ) {
            positiveButton(R.string.send_pdf) {
                // Handled by the click listener set on the positive button below
            }
            negativeButton(android.R.string.cancel) {}
        }.showAlertDialog(feedback.button.contact.key)?.let { dialog ->
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    ActionClickListener(
                            this,
                            projectId,
                            path,
                            dialog
                    )
            )

            dialog.setOnDismissListener(
                    DismissListener(
                            this,
                            2
                    )
            )
        }
    }
}
