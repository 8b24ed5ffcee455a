/*
 * Takes a PDF handed over by a view intent, logs the open, and copies it into the documents temp
 * folder through fileFrom. It then sends the copy to the editor, to a viewer, or into a new
 * project. The progress dialog from the parent class is shared state. Its dismiss listener is
 * swapped at each stage: first dismissing it cancels the download, later it deletes the temp copy
 * and finishes. A chosen route takes over from there. editImportedPdf is the exit used whenever an
 * already imported project matches the file.
 */
package com.dorderio.app

import android.Manifest
import android.view.View
import androidx.core.app.ActivityCompat
import app.billing2.AnalyticsLogger
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.fetchProject
import com.dorderio.app.utilities.findImportedPdf
import com.dorderio.app.utilities.getDocumentsTempFolder
import com.dorderio.app.utilities.prefs
import com.dorderio.app.utilities.isLocalOnly
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isPdfEditingEnabled
import com.dorderio.app.utilities.openImportedProject
import com.dorderio.app.utilities.showOpenError
import com.dorderio.app.utilities.test.pdfActions
import com.dorderio.app.utilities.viewPdfFile
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatSelector
import com.dorderio.core.util.deleteTempFile
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showToast
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.toast
import com.dorderio.dynamic.ensureDynamicModule
import app.util.ThemeUtils.formatString
import app.util.ThemeUtils.getString
import app.util.putString
import java.io.File
import kotlin.jvm.internal.Ref

class PdfRedirectActivity : FileHandlerActivity() {

    /**
     * Written as an extension on Project so that id and title come from the matched project.
     * fetchProject reloads that project by id, and only a non-null result opens the editor;
     * otherwise an open error is shown. Both paths finish the activity.
     */
    fun Project.editImportedPdf(referrer: String) {
        AnalyticsLogger.logEvent("PDF editor shortcut", mapOf("referrer" to referrer))

        fetchProject(this@PdfRedirectActivity, id) { fetchedProject ->
            if (fetchedProject != null) {
                toast(this@PdfRedirectActivity, formatString(R.string.opening_pdf_project_named_s, title))
                RedirectTarget.OPEN_EDITOR.go(this@PdfRedirectActivity, id.toString(), project = this@editImportedPdf)
            } else {
                showOpenError(this@PdfRedirectActivity)
            }

            // Clearing the listener before finish means a later dismissal of progress no longer
            // deletes the temp copy or calls finish a second time.
            dialog?.setOnDismissListener(null)

            finish()
        }
    }

    override fun getLayoutRes() = R.layout.activity_container_no_toolbar

    override val storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE

    override fun getPermissionRationale() = R.string.s_needs_access_to_your_external_storage_for_you_to_edit_a_pdf

    override fun openFile() {
        val referrer = ActivityCompat.getReferrer(this)?.toString()?.removePrefix("android-app://") ?: "unknown"

        AnalyticsLogger.logEvent(
            "Open file",
            mapOf(
                "via" to "action_view",
                "referrer" to referrer,
                "extension" to "PDF"
            )
        )

        val userPrefs = prefs

        fileFrom(
            intent, getDocumentsTempFolder(),
            onDocumentNameFound = { _, url ->
                dialog?.let {
                    it.setProgressMessage(formatString(R.string.fetching_file_s, url))
                }
            },
            mediaFolder = getDocumentsTempFolder(),
            onHeavyProcessing = { _, call ->
                showOrUpdateProgress(R.string.this_may_take_a_while, R.string.downloading_file)
                dialog?.setOnDismissListener {
                    // While the file is still downloading, dismissing progress cancels the
                    // transfer and leaves.
                    call.cancel()
                    finish()
                }
            }
        ) { _, file: File?, inaccessibleExternalPath ->
            if (!isDialogShowing()) {
                // If the progress dialog is already gone, the user cancelled, so the finished copy
                // is deleted and nothing is opened.
                file?.deleteTempFile(null)
            } else if (file == null) {
                toast(R.string.unable_to_read_selected_pdf)

                finish()
            } else {
                // The original external path is stored under a key built from the temp file's
                // path, so it can be looked up later from the copy.
                userPrefs.putString("prefsKeyOriginalPathForPath_${file.path}", inaccessibleExternalPath, null)

                // From this point, dismissing progress deletes the temp copy and ends the
                // activity.
                dialog?.setOnDismissListener {
                    file.deleteTempFile(null)
                    finish()
                }

                val intent = intent
                // A content URI from this app's own file provider marks the PDF as coming from
                // this app, and such files skip the imported-project lookup.
                val isFromThisApp = intent?.data?.authority == "$packageName.fileprovider"

                if (!isFromThisApp && isNotLoggedIn()) {
                    // See if this PDF file was already imported
                    findImportedPdf(file.name) { importedProject ->
                        if (isPdfEditingEnabled && importedProject != null) {
                            ensureDynamicModule(this@PdfRedirectActivity, { _ ->
                                val madeSelection = Ref.BooleanRef()
                                val optionsDialog = showAlertDialog(alertCompatSelector(
                                    getString(R.string.select_an_option), listOf<CharSequence>(
                                        getString(R.string.edit),
                                        getString(R.string.view)
                                    )
                                ) { index ->
                                    madeSelection.element = true

                                    // Indexes follow the list order built above: 0 is Edit and 1
                                    // is View.
                                    when (index) {
                                        0 -> importedProject.editImportedPdf(referrer)
                                        1 -> viewPdfFile(file, "action_view", isFromThisApp, inaccessibleExternalPath)
                                    }
                                })

                                if (optionsDialog != null) {
                                    pdfActions.actionList.set(optionsDialog.findViewById<View>(R.id.select_dialog_listview))
                                    // The progress listener is removed before progress is
                                    // dismissed, so closing it does not delete the file that the
                                    // options still need.
                                    dialog?.setOnDismissListener(null)
                                    dismissDialog()
                                    // Without a selection, dismissing the options discards the file and leaves
                                    optionsDialog.setOnDismissListener {
                                        if (!madeSelection.element) {
                                            file.deleteTempFile(null)
                                            finish()
                                        }
                                    }
                                } else {
                                    dismissDialog()
                                }
                            }, true)
                        } else if (importedProject != null) {
                            // When PDF editing is disabled, an existing import goes straight to
                            // the editor without offering a choice.
                            importedProject.editImportedPdf(referrer)
                        } else {
                            // No import matches the file name: a local-only setup views the temp
                            // copy, and otherwise a project is built from its path, name and
                            // original external path.
                            if (isLocalOnly) {
                                viewPdfFile(file, "action_view", isFromThisApp, inaccessibleExternalPath)
                            } else {
                                openImportedProject(Project.fromUrl(file.path, file.name, file.path, inaccessibleExternalPath), "action_view")
                            }
                        }
                    }
                } else if (isLocalOnly) {
                    dialog?.setProgressMessage(getString(R.string.loading))
                    viewPdfFile(file, "action_view", isFromThisApp, inaccessibleExternalPath)
                }
            }
        }
    }
}
