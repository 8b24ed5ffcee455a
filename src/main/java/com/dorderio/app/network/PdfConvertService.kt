/*
 * Runs one PDF conversion job (split, merge, shrink, or export to JPG, PNG or DOC) on the shared
 * upload flow of PdfUploadService. canHandleIntent resolves the Action from an "index" extra or
 * from a value remembered per file path, and clears a pending import of the same file.
 * resumeUpload, given the uploaded url, then either posts an "action required" notification that
 * opens RedirectActivity, or prepares the project, stores what to do after download and starts
 * PdfExportService. The action field links these calls, so canHandleIntent must have succeeded
 * before resumeUpload, getProcessingText or extra can use it.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import com.dorderio.app.RedirectActivity
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.prefs
import com.dorderio.certificates.R
import com.dorderio.core.util.fromJsonSafely
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.startServiceSafely
import com.dorderio.dynamic.DynamicHost
import resources.getString
import app.util.ThemeUtils.getString
import app.util.ThemeUtils.formatString
import base.putInt
import com.dorderio.core.util.putJson
import base.remove
import helpers.createIntent
import com.dorderio.core.util.logError
import helpers.logInfo
import com.dorderio.core.util.logThrowable
import app.model.UploadNotification

/**
 * Hands the status preference key and the progress, success and fail command names to the shared
 * upload logic.
 */
class PdfConvertService : PdfUploadService("prefsKeyConvertStatus", "cmdPdfConvertProgress", "cmdPdfConvertSuccess", "cmdPdfConvertFail") {

    /**
     * Null until canHandleIntent resolves an index; resumeUpload reports a failure with a hint
     * while it is still null.
     */
    var action: Action? = null
    override val reason: String get() = "Convert bigger PDF"

    /**
     * The ordinal is the "index" sent in intents and stored in preferences, so reordering
     * constants changes what saved values mean. MERGE_PDF has no export format; resumeUpload never
     * needs one for it because pickMorePages is always true for merging.
     */
    enum class Action(val exportFormat: ExportFormat? = null, private val canHandleOffline: Boolean = false) {

        SPLIT_PDF(ExportFormat.PDF, canHandleOffline = true) {
            override val label get() = getString(R.string.split_pdf)
        },
        MERGE_PDF(canHandleOffline = true) {
            override val label get() = getString(R.string.merge_pdfs)
        },
        SHRINK_PDF(ExportFormat.SMALL_PDF) {
            override val label get() = getString(R.string.shrink_pdf_file_size)
        },
        PDF_TO_JPG(ExportFormat.JPG, canHandleOffline = true) {
            override val label get() = formatString(R.string.convert_to_s, "JPG")
        },
        PDF_TO_PNG(ExportFormat.PNG, canHandleOffline = true) {
            override val label get() = formatString(R.string.convert_to_s, "PNG")
        },
        PDF_TO_DOC(ExportFormat.DOC) {
            override val label get() = formatString(R.string.convert_to_s, "DOC")
        };

        /**
         * Text of the notification action button and the processing text.
         */
        abstract val label: String

        companion object
    }

    override fun onPrepare() {
    }

    override fun canHandleIntent(intent: Intent, path: String): Boolean {
        // An explicit extra wins and, for a non-empty path, is remembered; otherwise the
        // remembered value is used, and -1 means none. Example: index 2 with path "/a.pdf" is
        // saved under prefsKeyPdfConversionForPath_/a.pdf, so a later intent for "/a.pdf" without
        // an extra still selects SHRINK_PDF.
        val index = path.isNotEmpty().let { usePath ->
            when {
                intent.hasExtra("index") -> intent.getIntExtra("index", -1).also {
                    if (usePath)
                        prefs.putInt("prefsKeyPdfConversionForPath_$path", it)
                }
                usePath -> prefs.getInt("prefsKeyPdfConversionForPath_$path", -1)
                else -> -1
            }
        }

        return if (index > -1) {
            // Requires index to be a valid ordinal, below the six constants; a larger value throws
            // here.
            action = Action.values()[index]
            intent.getBooleanExtra("shrink", false)
            intent.extras?.getFromBundle<Project>("PROJECT")?.apply { reload() }

            if (path.isNotEmpty()) {
                logInfo("About to upload $path for: $action")

                prefs.run {
                    // An empty "{}" object counts as no pending import, and parse errors are
                    // logged and treated the same way.
                    val importStatus = try {
                        getString("prefsKeyPdfImportStatus", null)
                                ?.takeIf { it != "{}" }
                                ?.fromJsonSafely<UploadNotification>()
                    } catch (t: Throwable) {
                        logThrowable(t, 6)
                        null
                    }

                    // A pending import of the same file is finished once it gets converted
                    if (importStatus?.uri == path) {
                        remove("prefsKeyPdfImportStatus")
                        Event("cmdPdfImportSuccess").post(0)
                    }
                }
            }

            true
        } else {
            // Returning false tells the caller this intent cannot be handled.
            logError(IllegalStateException("No action passed to PdfConvertService"))
            false
        }
    }

    override fun resumeUpload(url: String, path: String, name: String, pageCount: Int, intent: Intent, resumeIntent: Intent?) {
        // A local copy lets the null check smart-cast the mutable property.
        val action = action
        if (action == null) {
            notifyFailureWithHint(null, url)
            return
        }

        val prefs = prefs
        val pages = intent.getIntArrayExtra("PAGES")
        val zip = intent.getBooleanExtra("zip", false)
        val shrink = intent.getBooleanExtra("shrink", false)
        val shareToPackage = intent.getStringExtra("SHARE_TO_PACKAGE")

        // The remembered action is consumed here, so a later upload of the same path must supply
        // its own index.
        prefs.remove("prefsKeyPdfConversionForPath_$path")

        // True when the user still has to pick pages or files. Example: PDF_TO_JPG without PAGES
        // and pageCount 3 gives true, while pageCount 1 gives false and exports the single page
        // directly.
        val pickMorePages = when (action) {
            Action.SPLIT_PDF -> pages == null
            Action.MERGE_PDF -> true
            Action.PDF_TO_JPG, Action.PDF_TO_PNG -> pages == null && pageCount > 1
            else -> false
        }

        // Derived from the url hash, with 0 replaced by 1, and cached so repeated calls for the
        // same url reuse one notification and PendingIntent request code.
        val notificationId = notificationIds[url] ?: (url.hashCode().takeUnless { it == 0 } ?: 1).also {
            notificationIds[url] = it
        }

        val pi = PendingIntent.getActivity(
                this, notificationId,
                createIntent(this, RedirectActivity::class.java, arrayOf<Pair<String, Any?>>(
                        Pair("index", RedirectTarget.CONVERT.ordinal), Pair("item", url), Pair("argAction", action.name))),
                pendingIntentFlags())

        // Splitting needs at least two pages when no page list was given.
        if (action == Action.SPLIT_PDF && pickMorePages && pageCount < 2) {
            notifyFailureWithHint(null, url, getString(R.string.pdf_has_only_one_page_and_cannot_be_split), name, FileAction.UPLOAD_OTHER)
        } else {
            if (action == Action.MERGE_PDF)
                Project.fromPdfPath(path, this, prefs)

            // FileAction.valueOf needs a FileAction constant with each Action name; otherwise it
            // throws IllegalArgumentException.
            notifyUploadSucceeded(url, formatString(R.string.action_required_for_s, name), action = FileAction.valueOf(action.name),
                viewInstructionsIntent = pi, keepSharing = pickMorePages, l = { it.addAction(when (action) {
                        Action.SPLIT_PDF -> R.drawable.ic_call_split_24dp
                        Action.MERGE_PDF -> R.drawable.ic_call_merge_24dp
                        Action.SHRINK_PDF -> R.drawable.ic_trending_down_24dp
                        Action.PDF_TO_JPG -> R.drawable.ic_photo_library_24dp
                        Action.PDF_TO_PNG -> R.drawable.ic_photo_library_24dp
                        Action.PDF_TO_DOC -> R.drawable.ic_insert_drive_file_24dp
                    }, action.label, pi
                )
            })

            // The export starts only when no further choice from the user is pending.
            if (!pickMorePages) {
                // A project passed in the intent is reused with the new url; otherwise one is
                // built from url, name and path.
                var project = intent.extras?.getFromBundle<Project>("PROJECT")
                if (project != null)
                    project.updateUrl(url)
                else
                    project = Project.fromUrl(url, name, path)

                // A null project in the callback means the file could not be prepared, which is
                // reported as missing.
                DynamicHost.prepareProject(this, project) { project ->

                    if (project != null) {
                        successEvent?.let { postNotification(it, null, true) }
                        hideNotification(path, false)
                        hideNotification(url, true)

                        // Without explicit pages every page is exported; pageCount 3 gives [0, 1,
                        // 2].
                        val pageNumbers = pages ?: (0 until pageCount).toList().toIntArray()
                        // The key contains the export URL so the download step can find the share
                        // settings; exportFormat is non-null for every action that reaches this
                        // point.
                        prefs.putJson("prefsKeyShareAfterDownload_${action.exportFormat!!.buildUrl(url)}",
                                OnDownload(project, pageNumbers.toList(), shareToPackage, when (action) {
                                    Action.SPLIT_PDF, Action.MERGE_PDF, Action.SHRINK_PDF -> Format.PDF
                                    Action.PDF_TO_JPG -> Format.JPG
                                    Action.PDF_TO_PNG -> Format.PNG
                                    Action.PDF_TO_DOC -> Format.DOC
                                }, zip, false),
                                null)

                        // splitWhenDone is set only for SPLIT_PDF with the shrink extra.
                        startServiceSafely(
                                PdfExportService.createIntent(this, project, url, name, action.exportFormat, pageNumbers,
                                        splitWhenDone = action == Action.SPLIT_PDF && shrink))
                    } else {
                        notifyUploadFailed(
                                null, url,
                                getString(R.string.please_upload_the_file_again), R.string.the_selected_file_seems_to_be_missing,
                                FileAction.UPLOAD_AGAIN)
                    }
                }
            }
        }
    }

    /**
     * Falls back to the generic text before an action has been resolved.
     */
    override fun getProcessingText() = action?.label ?: super.getProcessingText()
    override val extra get() = action?.name
}
