/*
 * Prepares a PDF for upload and reports each outcome as a notification. processIntent reads the
 * item, any saved password and the display name from the intent and preferences. For an http item
 * that is not being reuploaded, it first pings the existing link, and the HTTP code decides
 * whether to load the remote project, use the local file, or switch to a fresh upload by dropping
 * the url. handlePdf then checks the file, gets a page count from DynamicFiles, and maps each
 * result code or limit to a failure notification with a call to action, to resumeUpload or to
 * DynamicFiles.retryFile. The reuploading flag is shared by processIntent, the ping callback and
 * cancelUpload.
 */
package com.dorderio.app.network

import app.resources.EnvironmentConfig

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.activity.PdfPasswordActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.getDocumentsTempFolder
import com.dorderio.app.utilities.getFileSize
import com.dorderio.app.utilities.getPreferences
import com.dorderio.app.utilities.isSubscribed
import com.dorderio.app.utilities.pingForExistingLink
import com.dorderio.app.utilities.removePendingUri
import com.dorderio.certificates.R
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.dynamic.DynamicFiles
import base.isSet
import base.long
import app.util.ThemeUtils.getQuantityString
import app.util.string
import analytics.Analytics
import common.supportContact
import resources.format
import extensions.nullableString
import extensions.rounded
import helpers.createIntent
import helpers.logInfo
import logging.logWarning
import app.search.isHttpUrl
import java.io.File
import java.net.HttpURLConnection

/**
 * Subclasses supply reason, which is sent to UpgradeActivity when a free limit is hit, and
 * resumeUpload, which runs when a stored url can be reused as it is.
 */
abstract class PdfUploadService(
    analyticsTarget: String?,
    warningMessage: String?,
    failureMessage: String?,
    progressMessage: String?
) : FileUploadService(analyticsTarget, warningMessage, failureMessage, progressMessage) {

    /**
     * Defaults to false. Besides gating analytics events, it enables the 200-page hard limit,
     * picks the upgrade wording, and is the flattened value compared with the state stored for a
     * url.
     */
    open val isAnalyticsEnabled get() = false
    /**
     * Format string for the generic failure shown on an unexpected ping status; it is filled with
     * the file name.
     */
    open val failureMessageRes = R.string.failed_to_process_s

    /**
     * Sent as argReason to UpgradeActivity when a free-tier page or size limit stops the upload.
     */
    abstract val reason: String

    companion object {
        /**
         * Shared entry used by the ping callback and the direct path; it picks up a page count
         * carried by the intent.
         */
        fun handlePdfFromIntent(
            service: PdfUploadService,
            file: File?,
            item: String,
            pw: String,
            name: String,
            url: String?,
            retryIntent: Intent,
            preferences: SharedPreferences
        ) {
            // A missing extra gives -1, which takeUnless turns into null, so handlePdf prepares
            // the file itself. For example, argPageCount 250 is passed on as 250.
            val pageCount = retryIntent.getIntExtra("argPageCount", -1)
            service.handlePdf(file, item, pw, name, url, retryIntent, preferences, pageCount.takeUnless { it < 0 })
        }
    }

    /**
     * Set from the REUPLOADING extra in processIntent, or when a forbidden ping starts a fresh
     * upload. While it is true, cancelUpload leaves the pending uri in place.
     */
    var reuploading = false

    override fun cancelUpload(uri: String): Boolean {
        // During a reupload the pending uri is kept. In both cases the base class cancellation
        // still runs and supplies the result.
        if (isPendingUri(uri) && !reuploading) {
            removePendingUri(uri)
        }
        return super.cancelUpload(uri)
    }

    fun handlePdf(
        file: File?,
        item: String,
        pw: String,
        name: String,
        url: String?,
        retryIntent: Intent,
        preferences: SharedPreferences,
        pageCount: Int?
    ) {
        // The url, when present, keys the notification; otherwise the local item path does.
        val uri = url ?: item
        notificationIds.let { map ->
            if (uri !in map)
                // The id comes from the key's hash, with 0 replaced by 1, so a key hashing to 0
                // gets id 1. Existing entries are kept, so repeated calls for one key reuse the
                // same id.
                map[uri] = uri.hashCode().takeUnless { it == 0 } ?: 1
        }
        // The entry was ensured just above, so the lookup yields a value.
        val id = notificationIds[uri]!!

        // A null or missing file, or an empty item path, fails before any progress notification is
        // shown.
        if (file == null || !file.exists() || item.isEmpty()) {
            if (isAnalyticsEnabled)
                Analytics.logEvent("Edit PDF fail", mapOf("error" to "waiting_for_parser"))

            notifyUploadFailed(
                null,
                item,
                string(R.string.failed_to_upload_s, name),
                R.string.the_selected_file_seems_to_be_missing,
                failureHint = FileAction.UPLOAD_OTHER
            )
            return
        }

        // Shows an ongoing indeterminate notification while the page count is worked out.
        buildNotificationDefaults(uri, string(R.string.trying_to_read_s, name), indeterminate = true, ongoing = true)

        // A known page count skips preparation; otherwise DynamicFiles.prepareFile reads the file
        // and answers its page count or one of the codes below.
        val pages = if (pageCount != null) {
            pageCount
        } else {
            DynamicFiles.prepareFile(this, file, pw)
        }
        // This value is compared below with the flattened state stored for the url.
        val flattened = isAnalyticsEnabled

        // -1: password required or wrong, -2 and 0: unreadable, -3: XFA form
        when {
            // Code -1 with an empty password means none was given yet, so the notification opens
            // PdfPasswordActivity to enter one. A non-empty password falls through to the re-enter
            // branch below.
            pages == -1 && pw.isEmpty() -> {
                if (isAnalyticsEnabled)
                    Analytics.logEvent("Edit PDF WIP", mapOf("error" to "pending_password"))
                notifyUploadFailed(
                    null,
                    uri,
                    string(R.string.pdf_is_protected_by_a_password),
                    R.string.please_enter_password,
                    failureHint = FileAction.ENTER_PASSWORD,
                    callToAction = PendingIntent.getActivity(
                        this, id,
                        createIntent(
                            this, PdfPasswordActivity::class.java,
                            "item" to item, "index" to FileAction.ENTER_PASSWORD.ordinal
                        ),
                        pendingIntentFlags()
                    )
                )
            }
            pages == -1 -> {
                if (isAnalyticsEnabled)
                    Analytics.logEvent("Edit PDF WIP", mapOf("error" to "wrong_password"))
                notifyUploadFailed(
                    null,
                    uri,
                    string(R.string.wrong_password),
                    R.string.please_enter_password,
                    failureHint = FileAction.REENTER_PASSWORD,
                    callToAction = PendingIntent.getActivity(
                        this, id,
                        createIntent(
                            this, PdfPasswordActivity::class.java,
                            "item" to item, "index" to FileAction.REENTER_PASSWORD.ordinal
                        ),
                        pendingIntentFlags()
                    )
                )
            }
            // Codes -2 and 0 share the unreadable-file failure, which offers uploading another
            // file.
            pages == -2 || pages == 0 -> {
                if (isAnalyticsEnabled)
                    Analytics.logEvent("Edit PDF fail", mapOf("error" to "io_error"))
                notifyUploadFailed(
                    null,
                    uri,
                    string(R.string.failed_to_upload_s, name),
                    R.string.unable_to_read_selected_pdf,
                    failureHint = FileAction.UPLOAD_OTHER
                )
            }
            // XFA forms are reported as an unsupported format, with a contact hint.
            pages == -3 -> {
                if (isAnalyticsEnabled)
                    Analytics.logEvent("Edit PDF fail", mapOf("error" to "unsupported_xfa_pdf"))
                notifyUploadFailed(null, uri, "Adobe LiveCycle Forms Designer", R.string.unsupported_file_format, failureHint = FileAction.CONTACT)
            }
            // Branch order matters: error codes are handled before any limit, and this hard limit
            // applies only while isAnalyticsEnabled is true. For example, 250 pages fails here
            // even for a subscriber.
            isAnalyticsEnabled && pages > 200 -> {
                if (isAnalyticsEnabled)
                    Analytics.logEvent(
                        "Edit PDF fail",
                        mapOf("error" to "page_hard_limit_hit", "pages" to pages.toString())
                    )

                // The split request carries the counted pages as argPageCount, the same extra
                // handlePdfFromIntent reads to skip preparation.
                val splitIntent = PendingIntent.getService(
                    this, id,
                    createIntent(
                        this, PdfConvertService::class.java,
                        "index" to PdfConvertService.Action.SPLIT_PDF.ordinal,
                        "item" to uri,
                        "argPageCount" to pages
                    ),
                    pendingIntentFlags()
                )

                // The split intent is used both as the notification's tap target and as an
                // explicit action button.
                notifyFailure(
                    null,
                    uri,
                    string(R.string.pdfs_currently_cant_exceed_d_pages, 200),
                    getQuantityString(R.plurals.p_page_limit, pages),
                    action = FileAction.SPLIT_PDF,
                    contentIntent = splitIntent
                ) {
                    it.addActionRes(
                        R.drawable.ic_call_split_24dp,
                        R.string.split_pdf,
                        splitIntent
                    )
                }
            }
            // A free user over the configured page limit is offered an upgrade; subscribers skip
            // both free-tier checks.
            !isSubscribed && pages > EnvironmentConfig.getFreePdfPageLimit() -> {
                if (isAnalyticsEnabled)
                    Analytics.logEvent(
                        "Edit PDF fail",
                        mapOf("error" to "page_limit_hit", "pages" to pages.toString())
                    )
                notifyFailureWithHint(
                    null,
                    uri,
                    when {
                        // With analytics enabled, the title names the 200-page hard limit instead
                        // of the free limit.
                        isAnalyticsEnabled -> string(R.string.upgrade_for_files_up_to_d_pages, 200)
                        else -> string(R.string.upgrade_for_files_with_more_than_d_pages, EnvironmentConfig.getFreePdfPageLimit())
                    },
                    when {
                        // With analytics enabled, the hint shows the page count with the free
                        // limit in brackets.
                        isAnalyticsEnabled ->
                            string(R.string.s1_s2_in_brackets, getQuantityString(
                                R.plurals.p_page_limit, pages),
                                EnvironmentConfig.getFreePdfPageLimit().format())
                        else -> getQuantityString(R.plurals.p_page_limit, pages)
                    },
                    action = FileAction.UPGRADE,
                    viewInstructionsIntent = PendingIntent.getActivity(
                        this, id,
                        createIntent(this, UpgradeActivity::class.java, "argReason" to reason, "item" to id),
                        pendingIntentFlags()
                    )
                )
            }
            // EnvironmentConfig.getFreePdfMbLimit() is in megabytes; for example a limit of 10 gives 10 * 1024 * 1024 =
            // 10485760 bytes, compared with the raw file length.
            !isSubscribed && file.length() > EnvironmentConfig.getFreePdfMbLimit() * 1024L * 1024L -> {
                if (isAnalyticsEnabled)
                    Analytics.logEvent(
                        "Edit PDF fail",
                        mapOf("error" to "size_limit_hit", "size_mb" to rounded(getFileSize(file)).toString())
                    )
                // The hint shows the size in megabytes as a float; for example, 15728640 bytes
                // gives 15.0 before formatting.
                notifyFailureWithHint(null,
                    uri,
                    string(R.string.upgrade_for_files_bigger_than_d_mb, EnvironmentConfig.getFreePdfMbLimit()),
                    string(R.string.s_mb_file_exceeds_limit, (file.length() / 1024.0f / 1024.0f).format()),
                    action = FileAction.UPGRADE,
                    viewInstructionsIntent = PendingIntent.getActivity(
                        this, id,
                        createIntent(this, UpgradeActivity::class.java, "argReason" to reason, "item" to id),
                        pendingIntentFlags()
                    ))
            }
            // An uploaded url is resumed only when three things hold: the file is not marked
            // modified, its stored flattened flag (default true) equals the current one, and the
            // stripped key is not set. Otherwise the file is uploaded again in the last branch.
            url != null && !preferences.contains("prefsKeyPdfModified_$url")
                && preferences.getBoolean("prefsKeyPdfFlattenedForUrl_$url", true) == flattened
                && !preferences.isSet("prefsKeyPdfStrippedForUrl_$url") ->
                resumeUpload(url, item, name ?: "", pages, retryIntent, retryIntent)
            else -> {
                // onPrepare runs only for a file with no url. A url reaching this branch means its
                // stored state no longer matches.
                if (url == null)
                    onPrepare()
                // The file is uploaded, and the service goes on from its link; a file that cannot
                // be read fails here.
                if (!DynamicFiles.retryFile(this, file, pw, preferences)) {
                    if (isAnalyticsEnabled)
                        Analytics.logEvent("Edit PDF fail", mapOf("error" to "file_inaccessible"))

                    notifyUploadFailed(
                        null,
                        uri,
                        string(R.string.failed_to_upload_s, name),
                        R.string.unable_to_read_selected_pdf,
                        failureHint = FileAction.UPLOAD_OTHER
                    )
                }
            }
        }
    }

    /**
     * Hook for subclasses, called before a file without a url is retried; it does nothing by
     * default.
     */
    open fun onPrepare() {
        // Do nothing
    }

    /**
     * Called when the server copy at url can be reused; handlePdf passes the same intent as both
     * the initial and the retry intent.
     */
    abstract fun resumeUpload(url: String, item: String, name: String, pages: Int, initialIntent: Intent, retryIntent: Intent?)
    /**
     * Lets a subclass refuse an intent; a refusal shows a failure notification and stops
     * processing.
     */
    open fun canHandleIntent(intent: Intent, uri: String): Boolean = true

    override fun processIntent(retryIntent: Intent) {
        // Read afresh from every incoming intent, so a true left over from an earlier request is
        // cleared.
        reuploading = retryIntent.getBooleanExtra("REUPLOADING", false)
        val preferences: SharedPreferences = getPreferences()

        retryIntent.getFile(preferences) { file ->
            val item = retryIntent.getStringExtra("item")
            // Only http items count as urls; anything else is handled as a local item.
            val url = item?.takeIf { it.isHttpUrl }
            val path = file?.path ?: ""
            // Uses the password saved for this path, or an empty one, which handlePdf reads as not
            // yet entered.
            val pw = nullableString(preferences.string("prefsKeyPdfPasswordForPath_$path")).orEmpty()

            // A url takes the name stored for it; a local file uses its file name, or PDF when
            // there is no file.
            val name = if (url != null)
                preferences.string("prefsKeyNameForUrl_$url")
            else
                file?.name ?: "PDF"

            val id = url ?: path
            // Any earlier notification for this url or path is hidden before work starts.
            hideNotification(id, false)

            logInfo("Handling file $path ($name)")

            if (path.isEmpty())
                logWarning("File path is empty")

            if (!canHandleIntent(retryIntent, path)) {
                notifyFailureWithHint(null, id)
            } else {
                // An existing url is checked with a ping first, unless this is already a reupload.
                if (url != null && !reuploading) {
                    pingForExistingLink(url, this, action = "PDF upload") { _, _, code ->
                        when (code) {
                            HttpURLConnection.HTTP_OK -> {
                                // The server has the file but there is no local copy. The project
                                // is loaded from the url, and its local path and page count go
                                // straight to handlePdf, which skips preparation.
                                if (file == null || !file.exists()) {
                                    buildNotificationDefaults(
                                        url,
                                        string(R.string.trying_to_read_s, name),
                                        indeterminate = true,
                                        ongoing = true
                                    )

                                    DynamicFiles.loadProject(this, Project.fromUrl(url, name)) { project ->
                                        if (project != null) {
                                            this@PdfUploadService.hideNotification(url, false)
                                            val projectLocalPath = project.localPath
                                            val localPath = File(projectLocalPath)
                                            this@PdfUploadService.handlePdf(
                                                localPath, projectLocalPath, "", name, url, retryIntent, preferences,
                                                project.pageCount
                                            )
                                        } else {
                                            if (this@PdfUploadService.isAnalyticsEnabled) {
                                                Analytics.logEvent("Edit PDF fail", mapOf("error" to "missing_file"))
                                            }

                                            // Without a project the failure keeps the retry
                                            // intent.
                                            this@PdfUploadService.notifyUploadFailed(
                                                retryIntent,
                                                url,
                                                string(
                                                    R.string.to_fix_this_please_download_a_copy_from_the_server
                                                ),
                                                R.string.the_selected_file_seems_to_be_missing
                                            )
                                        }
                                    }
                                    true
                                } else {
                                    // A local copy exists, so it is handled with the url kept,
                                    // which can let handlePdf resume the upload.
                                    handlePdfFromIntent(
                                        this, file, path, pw, name, url, retryIntent, preferences
                                    )
                                    false
                                }
                            }
                            HttpURLConnection.HTTP_FORBIDDEN -> {
                                // Forbidden with no local file leaves nothing to reupload, so the
                                // user is asked to upload again.
                                if (file == null || !file.exists()) {
                                    if (isAnalyticsEnabled) {
                                        Analytics.logEvent("Edit PDF fail", mapOf("error" to "missing_file"))
                                    }

                                    notifyUploadFailed(
                                        null,
                                        url,
                                        string(
                                            R.string.please_upload_the_file_again
                                        ),
                                        R.string.the_selected_file_seems_to_be_missing,
                                        failureHint = FileAction.UPLOAD_AGAIN
                                    )
                                } else {
                                    // A forbidden response within EnvironmentConfig.getS3PdfTtl() of the last reupload
                                    // means a fresh upload already failed, so support is suggested
                                    // instead of reuploading again.
                                    if (System.currentTimeMillis() - preferences.long(
                                            "prefsKeyLastReuploadForUrl_$url"
                                        ) < EnvironmentConfig.getS3PdfTtl()
                                    ) {
                                        if (isAnalyticsEnabled) {
                                            Analytics.logEvent("Edit PDF fail", mapOf("error" to "missing_remote_file"))
                                        }

                                        notifyFailureWithHint(
                                            null,
                                            url,
                                            string(
                                                R.string.something_went_wrong_please_contact_s,
                                                supportContact()
                                            ),
                                            action = FileAction.CONTACT
                                        )
                                    } else {
                                        // Otherwise the url is dropped so handlePdf uploads the
                                        // local file anew. The extra marks any retry of this
                                        // intent as a reupload, which skips the ping.
                                        reuploading = true
                                        retryIntent.putExtra("REUPLOADING", true)
                                        handlePdfFromIntent(
                                            this, file, path, pw, name, null, retryIntent, preferences
                                        )
                                    }
                                }
                                false
                            }
                            else -> {
                                // Any other status, such as 404 or 500, logs ping_http_ with the
                                // code and shows the generic failure.
                                if (isAnalyticsEnabled) {
                                    Analytics.logEvent("Edit PDF fail", mapOf("error" to "ping_http_$code"))
                                }

                                notifyFailureWithHint(
                                    retryIntent,
                                    url,
                                    string(failureMessageRes, name)
                                )
                                false
                            }
                        }
                    }
                } else {
                    // Local files and reuploads skip the ping; a reupload passes a null url, so no
                    // resume is attempted.
                    handlePdfFromIntent(
                        this,
                        file,
                        path,
                        pw,
                        name,
                        if (reuploading) null else url,
                        retryIntent,
                        preferences
                    )
                }
            }
        }
    }

    /**
     * Fixed settings for the base class: the processing text, the documents temp folder, not
     * resumable and local only.
     */
    final override val statusText: String get() = getProcessingText()
    final override val tempFolder: File get() = getDocumentsTempFolder()

    final override val isResumable: Boolean get() = false
    final override val isLocalOnly: Boolean = true
    /**
     * Runs only the base class cancellation and skips the pending-uri removal done in
     * cancelUpload.
     */
    fun handleUriDirect(uri: String): Boolean = super.cancelUpload(uri)
}
