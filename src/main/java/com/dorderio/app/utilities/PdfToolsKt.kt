/*
 * Opens, converts, exports, imports and merges PDF documents, mostly as extension functions on
 * screens so they can show dialogs and start services. Viewing copies a content URI into a temp
 * folder through fileFrom, then either starts ConvertToPdfService for convertible formats or hands
 * the file to viewRawPdf. Importing passes through a chain of gates (sign-up, block, terms,
 * confirmation, connection warning) and ends in startPdfImport, which launches PdfImportTask.
 * Server conversion results arrive as JSON through loadConversionData and handleConversion, which
 * queue downloads and post FileNotificationService notices. The functions share state through
 * prefs keys such as prefsKeyNameForUrl_, prefsKeyUrlForPath_, prefsKeyAcceptedPdfTerms and
 * prefsKeyShareAfterDownload_, and through the progress dialog held by the screen.
 */
@file:JvmName("PdfToolsKt")

package com.dorderio.app.utilities

import app.resources.EnvironmentConfig
import urls.withHttpPrefix
import com.dorderio.core.util.PermissionUtils
import android.webkit.MimeTypeMap
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import app.util.ThemeUtils
import base.getBoolean
import app.util.string
import base.getStringSet
import app.util.putBoolean
import base.putLong
import com.dorderio.core.util.putJson
import app.util.putString
import com.dorderio.app.DialogScreen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.model.updateProject
import com.dorderio.app.model.getCachedJson
import com.dorderio.app.model.cacheEntry
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.network.FileNotificationService
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.OnDownload
import com.dorderio.app.network.NotificationService
import com.dorderio.app.network.PdfConvertService
import com.dorderio.app.network.PdfExportService
import com.dorderio.app.network.PdfImportService
import com.dorderio.app.network.PdfMergeService
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.checkPermissions
import com.dorderio.core.util.createNotificationChannel
import com.dorderio.core.util.deleteTempFile
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.fromJson
import com.dorderio.core.util.inflateInto
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.requestPermissions
import com.dorderio.core.util.setProgressHeading
import com.dorderio.core.util.setProgressMessage
import com.dorderio.core.util.showCheckBoxDialog
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.showProgressDialog
import com.dorderio.core.util.showSafely
import com.dorderio.core.util.startServiceCompat
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.toast
import com.dorderio.core.util.toolbarActivity
import com.dorderio.dynamic.openPdfViewer
import com.google.gson.reflect.TypeToken
import app.search.AppUtils.isSlowConnection
import helpers.isOnWifi
import helpers.setScreenTitle
import com.dorderio.core.util.toolbarActivity
import app.billing2.AnalyticsLogger
import base.AppInfo
import misc.EventReceipt
import app.billing2.ImportedPdfDownloader as PdfMerger
import pdf.PdfImportStatus
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.intentFor
import org.json.JSONObject
import com.dorderio.core.util.log
import com.dorderio.core.util.logError

import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.withArgs
import java.io.File
import java.net.URLEncoder
import kotlin.math.roundToInt

/**
 * Copies the document behind uri into the temp folder while a progress dialog is up, then routes
 * the copy. A convertible image or office file goes to ConvertToPdfService, or to account setup
 * when logged out, and anything else opens in the PDF viewer. onSend, when given, is called with
 * this fragment and the document name as soon as fileFrom finds it. Nothing happens without a host
 * activity.
 */
fun <T : ScreenFragment> T.convertAndOpenDocument(uri: Uri, via: String, onSend: ((T, String) -> Unit)?) {
    val hostActivity = activity ?: return
    val tempFolder = hostActivity.getDocumentsTempFolder()
    // uri.path!! throws when the URI has no path component.
    val progressText = ThemeUtils.formatString(R.string.fetching_file_s, File(uri.path!!).name)
    val progressDialog = this.progressDialog

    // An indeterminate dialog can be reused, a determinate one gets replaced
    if (progressDialog != null && (progressDialog.findViewById<View>(android.R.id.progress) as? ProgressBar)?.isIndeterminate != false) {
        // A failure while updating or re-showing the old dialog is only logged, and no replacement
        // dialog is created in that case.
        try {
            progressDialog.setProgressHeading(null as String?)
            progressDialog.setProgressMessage(progressText)
            progressDialog.showSafely()
        } catch (t: Throwable) {
            logError(t)
        }
    } else {
        dismissProgressDialog()
        // Stored on the fragment so that the completion callback's dismissProgressDialog() acts on
        // this dialog.
        this.progressDialog = activity?.showProgressDialog(progressText, null, true)
    }

    // Written on the UI thread and read in the completion callback, where it only picks the
    // analytics reason: cancelled_download after the long-download dialog appeared, otherwise
    // cancelled.
    var heavyProcessing = false

    fileFrom(
        Intent().setData(uri),
        tempFolder,
        onDocumentNameFound = onSend?.let { send -> { _: Context, name: String -> send(this, name) } },
        onHeavyProcessing = { _, call ->
            // Called from the background task, so the dialog is shown on the main thread.
            hostActivity.runOnUiThread {
                heavyProcessing = true
                showProgressDialog(R.string.this_may_take_a_while, R.string.downloading_file)
                // Dismissing this dialog cancels the running call, so closing it stops the
                // download.
                this.progressDialog?.setOnDismissListener { call.cancel() }
            }
        }
    ) { _, file, originalPath ->
            if (!dismissProgressDialog()) {
                AnalyticsLogger.logEvent(
                    "View PDF fail",
                    mapOf("via" to via, "error" to if (heavyProcessing) "cancelled_download" else "cancelled")
                )
                file?.deleteTempFile(null)
            } else if (file != null) {
                // The MIME type comes from the lowercased extension, so "Slides.PPTX" is looked up
                // as "pptx"; a file whose type matches no ConvertToPdfService.Format, such as a
                // PDF, falls through to the viewer.
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
                val format = mimeType?.let { type -> ConvertToPdfService.Format.values().firstOrNull { it.mimeType == type } }

                // Conversion needs an account, so a logged-out user is sent to account setup and
                // the copied file is left in place.
                if (!isLoggedIn() && format != null) {
                    AnalyticsLogger.logEvent("View PDF WIP", mapOf("via" to via, "error" to "pending_conversion_authentication"))
                    activity?.requireAccount()
                } else if (format != null) {
                    AnalyticsLogger.logEvent("View PDF WIP", mapOf("via" to via, "error" to "pending_conversion"))
                    activity?.let {
                        // The service receives the format as its enum ordinal under "index" and
                        // the local copy's path under "item".
                        it.startServiceSafely(
                            it.intentFor<ConvertToPdfService>("index" to format.ordinal, "item" to file.path).setData(null)
                        )
                    }
                } else {
                    // isFromThisApp is passed as true because the file is the app's own temp copy.
                    toolbarActivity?.viewRawPdf(file, via, true, originalPath)
                }
            } else {
                AnalyticsLogger.logEvent("View PDF fail", mapOf("via" to via, "error" to "file_inaccessible"))
                toast(R.string.unable_to_read_selected_pdf)
            }
    }
}

/**
 * Returns false only when the storage permission request does not succeed at once, so the caller
 * can wait for the result of request 9001. Otherwise it returns true, even when no activity is
 * attached and nothing is exported.
 */
fun Fragment.exportProjectFromFeed(project: Project, format: ExportFormat): Boolean {
    val url = project.url

    if (!PermissionUtils.requestPermissions(
            this,
            arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
            9001
        )
    ) return false

    val activity = toolbarActivity

    // Permissions are checked again after the request call, and the export runs only when both
    // hold and a toolbar activity exists.
    if (activity != null && PermissionUtils.checkPermissions(
            this,
            arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"),
            9001
        )
    ) {
        AnalyticsLogger.logDownload(format.extension, "feed")
        log("Export $url from feed")

        // A format that is not exported with all pages, used on a project with zero or several
        // pages, first opens the page picker. The pages chosen there reach PdfExportService
        // through the setOnPagesSelected callback.
        if (!format.isExportedWithAllPages() && project.pages.size != 1) {
            setOnPagesSelected { pages ->
                activity.startServiceSafely(PdfExportService.createIntent(activity, project, url, project.title, format, pages))
            }
            // The picker gets the project as JSON under "argProject" and its URL under "item", and
            // takes the format's operation text as its title.
            val fragment = DialogScreen.PROJECT_PAGES_PICKER.create()
            withArgs(fragment, "argProject" to project.toJsonString(), "item" to url)
            setScreenTitle(fragment, format.operationText)
            (activity as? ToolbarActivity)?.show(fragment, false)
        } else {
            // Formats that export with all pages, and single-page projects, pass page index 0
            // only.
            activity.startServiceSafely(
                PdfExportService.createIntent(activity, project, url, project.title, format, intArrayOf(0))
            )
        }
    }

    return true
}

/**
 * Shows a preparing-file progress dialog, then runs ExportRawPdfAsync in the background with every
 * option. The task's arguments list password before packageName and instantShare last, unlike this
 * function's parameter order, so keep that in mind when adding options.
 */
fun exportRawPdf(
    project: Project,
    activity: ToolbarActivity,
    packageName: String?,
    password: String?,
    pages: List<Int>?,
    instantShare: Boolean,
    removePassword: Boolean,
    flattenAnnotations: Boolean,
    applyRedaction: Boolean,
    submitForms: Boolean
) {
    activity.showOrUpdateProgress(R.string.preparing_file)

    // The PDF is written with the chosen options in the background, then shared or downloaded.
    activity.doAsyncDefault(
        ExportRawPdfAsync(project, activity, password, packageName, pages, removePassword, flattenAnnotations, applyRedaction, submitForms, instantShare)
    )
}

/**
 * Opens the export sheet of a PDF project (save, share or export with the PDF options); every page
 * is exported. `via` is the analytics source of the export.
 */
fun ToolbarActivity.exportProjectPdf(project: Project, via: String) {
    val fragment = DialogScreen.EXPORT_RAW_PDF.create()
    // The export sheet reads the project as JSON under "argProject" and the analytics source under
    // "argAnalyticsSource".
    withArgs(fragment, "argProject" to project.toJsonString(), "argAnalyticsSource" to via)
    showDialogFragment(fragment)
}

/**
 * Finds a project whose title equals name, ignoring case, and passes it to callback, or null when
 * none is found. Cached lists are searched first, and the server is queried only on a cache miss.
 * The progress dialog opened here is dismissed on a failed fetch. On the other paths it is left
 * for the callback's code to close.
 */
fun ToolbarActivity.findImportedPdf(name: String, callback: (Project?) -> Unit) {
    showProgressDialog(ThemeUtils.formatString(R.string.fetching_file_s, name), null, true)

    // All cached lists are flattened into one sequence and the first match wins, so "Invoice.pdf"
    // matches a cached "invoice.PDF".
    val project = Cache.projects.values.asSequence().flatten().firstOrNull { it.title.equals(name, true) }

    if (project != null) {
        // A cached project without pages is only a summary, so the full project is fetched and
        // written back with updateProject before it is returned.
        if (project.pages.isEmpty()) {
            fetchProject(this, project.id) { fetched ->
                if (isRunning) {
                    if (fetched != null) {
                        updateProject(fetched)
                        callback(fetched)
                    } else {
                        toast(R.string.we_could_not_process_your_request_at_this_time)
                        dismissDialog()
                    }
                }
            }
        } else {
            callback(project)
        }
    } else {
        // The name is URL-encoded as a query value, so "My File" is sent as "My+File", and at most
        // five results are requested.
        val path = String.format("brand/companies/%s/designs", companyId()) +
            "?q[name.keyword]=" + URLEncoder.encode(name, "utf-8") + "&limit=5"

        FirestarterK<List<Project>>(
            this,
            path,
            env = EnvironmentConfig.getApiUrl(),
            completion = { response -> callback(response.result?.firstOrNull { it.title.equals(name, true) }) }
        )
    }
}

/**
 * Builds the heading shown for a conversion, where the receiver is a conversion data URL. The
 * endpoint is the file name up to its first '-', so ".../abc-123.json" gives "abc", and a name
 * without '-' is used whole. The heading is the export format's operation text, or the per-format
 * "convert X to PDF" text, or a merge or generic label. The stored document name is appended on a
 * second line when one is known.
 */
fun String.conversionTitle(): String {
    val fileName = substringAfterLast('/')
    val endpoint = fileName.substringBefore('-')
    val exportFormat = ExportFormat.values().firstOrNull { it.getEndpoint() == endpoint }

    var title = if (exportFormat == null) {
        // This when has no else branch, so it covers every ConvertToPdfService.Format, and a null
        // lookup means the endpoint is not a to-PDF conversion.
        when (ConvertToPdfService.Format.values().firstOrNull { it.endpoint == endpoint }) {
            null -> ThemeUtils.getString(if (endpoint == "mergepdfs") R.string.merge_pdfs else R.string.convert)
            ConvertToPdfService.Format.JPG -> ThemeUtils.formatString(R.string.convert_s1_to_s2, "JPG", "PDF")
            ConvertToPdfService.Format.PNG -> ThemeUtils.formatString(R.string.convert_s1_to_s2, "PNG", "PDF")
            ConvertToPdfService.Format.DOC -> ThemeUtils.formatString(R.string.convert_s1_to_s2, "DOC", "PDF")
            ConvertToPdfService.Format.DOCX -> ThemeUtils.formatString(R.string.convert_s1_to_s2, "DOCX", "PDF")
            ConvertToPdfService.Format.PPT -> ThemeUtils.formatString(R.string.convert_s1_to_s2, "PPT", "PDF")
            ConvertToPdfService.Format.PPTX -> ThemeUtils.formatString(R.string.convert_s1_to_s2, "PPTX", "PDF")
            ConvertToPdfService.Format.AI -> ThemeUtils.formatString(R.string.convert_s1_to_s2, "AI", "PDF")
        }
    } else {
        exportFormat.operationText
    }

    val cached = getCachedJson()

    if (cached != null) {
        // getString throws when the cached JSON has no "source" field.
        val sourceUrl = JSONObject(cached).getString("source")
        // The source URL's document name is stored under prefsKeyNameForUrl_<source>, the same key
        // that handleConversion and handlePdfImportResult read.
        val titleWithName = if (prefs.contains("prefsKeyNameForUrl_$sourceUrl"))
            "$title\n${prefs.string("prefsKeyNameForUrl_$sourceUrl")}"
        else
            null

        if (titleWithName != null) title = titleWithName
    }

    return title
}

/**
 * Returns the folder for temporary document copies, creating it if needed. getExternalFilesDir
 * returns null when shared storage is unavailable, and then the folder sits under the app's own
 * files directory. The result of mkdirs is not checked, so an existing folder is returned as is.
 */
fun Context.getDocumentsTempFolder(): File {
    val externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
    val folder = if (externalFilesDir != null)
        File(externalFilesDir, tempFolderName)
    else
        File(ThemeUtils.filesDir, "temp_content_uri_folder")

    folder.mkdirs()
    return folder
}

/**
 * Each warning that applies takes its own line, and the proceed question always comes last. With
 * both flags true the result has three lines; with both false it holds only the question.
 */
fun getUploadWarningMessage(mobileData: Boolean, slowConnection: Boolean): String {
    val messageBuilder = StringBuilder()

    if (mobileData) {
        messageBuilder.append(ThemeUtils.getString(R.string.uploading_and_processing_a_pdf_may_use_up_a_large_amount_of_mobile_data))
        messageBuilder.append('\n')
    }

    if (slowConnection) {
        messageBuilder.append(ThemeUtils.getString(R.string.uploading_and_processing_a_pdf_may_take_a_very_long_time_with_your_current_connection))
        messageBuilder.append('\n')
    }

    return messageBuilder.append(ThemeUtils.getString(R.string.do_you_want_to_proceed_q)).toString()
}

/**
 * Returns the value stored for projectId in the prefsKeyPdfProjects set, or null. An entry counts
 * when its text starts with the id, and the value begins one character after the id, so
 * "p7:/docs/a.pdf" gives "/docs/a.pdf" for id "p7". An empty id returns null before the lookup.
 */
fun getPdfPathForProject(projectId: String): String? {
    if (projectId.isEmpty()) return null

    // Entries are stored as the project id, a separator and the value
    return prefs.getStringSet("prefsKeyPdfProjects").firstOrNull { it.startsWith(projectId) }
        ?.substring(projectId.length + 1)
}

/**
 * Picks the waiting message from the queue position. Users with a priority queue, and positions 0
 * to 2, always get the "we will tell you" text. Otherwise position 5 gives busy, 15 very busy, and
 * 20 or more extremely busy.
 */
fun importQueueMessage(queuePosition: Int): String = ThemeUtils.getString(
    if (!hasPriorityQueue() && queuePosition >= 3) {
        if (queuePosition < 10) R.string.our_servers_are_busy_etc
        else if (queuePosition < 20) R.string.our_servers_are_very_busy_etc
        else R.string.our_servers_are_extremely_busy_etc
    } else {
        R.string.we_will_tell_you_when_its_ready
    }
)

/**
 * Handles a finished server conversion once its JSON, holding "source" and "target", is loaded.
 * The endpoint from the data URL's file name picks the branch: an export format downloads one or
 * more results, a to-PDF format hands the result to ConvertToPdfService, and any other endpoint,
 * such as a merge, downloads one PDF.
 */
fun Context.handleConversion(dataUrl: String) {
    loadConversionData(dataUrl, { json ->
        val preferences = prefs
        val fileName = dataUrl.substringAfterLast('/')
        val endpoint = fileName.substringBefore('-')
        val sourceUrl = json.getString("source")
        val targetUrls = json.optJSONArray("target")
        // A "target" array with exactly one element is unwrapped; otherwise the field is read as a
        // string. The result gets an HTTP prefix via withHttpPrefix.
        val targetUrl = (
            if (targetUrls != null && targetUrls.length() == 1) targetUrls.getString(0) else json.optString("target")
        ).withHttpPrefix()
        // Falls back to "PDF" when no name was stored for the source URL.
        val name = preferences.getString("prefsKeyNameForUrl_$sourceUrl", "PDF")!!
        val exportFormat = ExportFormat.values().firstOrNull { it.getEndpoint() == endpoint }

        // The pending export notification for this source is cancelled on every branch, since the
        // notification id comes from the source URL.
        cancelOldNotification<PdfExportService>(this, NotificationService.getId(sourceUrl))

        if (exportFormat == null) {
            val toPdfFormat = ConvertToPdfService.Format.values().firstOrNull { it.endpoint == endpoint }

            if (toPdfFormat != null) {
                notificationManager(this).cancel(NotificationService.getId(sourceUrl))

                // The conversion service starts only while the app is in the foreground; otherwise
                // this result causes no further action here.
                if (isAppInForeground()) {
                    // Adds ".pdf" only when it is missing, ignoring case: "scan" becomes
                    // "scan.pdf" and "a.PDF" stays.
                    val title = if (!name.endsWith(".pdf", true)) "$name.pdf" else name
                    startServiceSafely(
                        intentFor<ConvertToPdfService>(
                            "index" to toPdfFormat.ordinal,
                            "item" to targetUrl,
                            "text" to title,
                            "already_converted" to true
                        ).setData(null)
                    )
                }
            } else {
                if (isAppInForeground()) {
                    cancelOldNotification<PdfMergeService>(this, NotificationService.getId(sourceUrl))
                }

                // The download id is kept under prefsKeyPdfFilePathForUrl_<target> so the finished
                // file can be found by its URL; a null id means the download could not be queued.
                val downloadId = addDownloadedFile(this, targetUrl, if (name.endsWith(".pdf", true)) name else "$name.pdf")

                if (downloadId != null) {
                    preferences.putString("prefsKeyPdfFilePathForUrl_$targetUrl", downloadId.toString())
                    FileNotificationService.postDownloadProgress(targetUrl, name)
                } else {
                    FileNotificationService.postDownloadFailed(targetUrl, name, targetUrl)
                }
            }
        } else {
            if (isAppInForeground()) {
                cancelOldNotification<PdfConvertService>(this, NotificationService.getId(sourceUrl))
            }

            // The key PdfConvertService stores the requested pages under.
            val shareKey = exportFormat.buildUrl(sourceUrl)
            // An array target gives one URL per output file, in server order; otherwise the single
            // target URL is used.
            val urls = if (targetUrls != null)
                (0 until targetUrls.length()).map { targetUrls.getString(it).withHttpPrefix() }
            else
                listOf(targetUrl)

            // For a single output, the URL and the time of this conversion are recorded under keys
            // made from the source URL and the endpoint.
            if (urls.size == 1) {
                val url = urls[0]
                preferences.putString(
                    String.format("prefsKeyExportedUrlForSourceUrlAndEndpoint_%1\$s_%2\$s", sourceUrl, endpoint),
                    url
                )
                preferences.putLong(
                    String.format("prefsKeyLastConversionForSourceUrlAndEndpoint_%1\$s_%2\$s", sourceUrl, endpoint),
                    System.currentTimeMillis()
                )

                // A URL ending in ".zip" tells buildFileName that the output is an archive.
                val title = exportFormat.buildFileName(name, url.endsWith(".zip"))
                val downloadId = addDownloadedFile(this, url, title)

                if (downloadId != null) {
                    // Each download id is linked to shareKey, so the pages stored for that export
                    // can be looked up after the download.
                    preferences.putString("prefsKeyShareAfterDownload_$downloadId", shareKey)
                    FileNotificationService.postDownloadProgress(url, title)
                } else {
                    FileNotificationService.postDownloadFailed(url, title, url)
                }
            } else {
                // Insertion-ordered maps keep the page order in the joined URLs and titles of the
                // final notification.
                val queuedUrls = LinkedHashMap<String, String>()
                val failedUrls = LinkedHashMap<String, String>()
                val key = "prefsKeyShareAfterDownload_$shareKey"
                // A stored "{}" counts as no previous export, and a value that fails to parse is
                // logged and ignored, so every page is downloaded.
                val previousExport = try {
                    preferences.getString(key, null)?.takeIf { it != "{}" }
                        ?.let { fromJson<OnDownload>(it, object : TypeToken<OnDownload>() {}, "") }
                } catch (e: Throwable) {
                    logError(e)
                    null
                }
                // With three URLs and stored pages [0, 2], urls[0] and urls[2] are downloaded as
                // "1-<name>" and "3-<name>"; without stored pages, all three are.
                val pageIndexes: Iterable<Number> = previousExport?.pages ?: urls.indices.toList()

                for (page in pageIndexes) {
                    val index = page.toInt()
                    val url = urls[index]
                    // Prefixes are 1-based page numbers, so files from one export keep distinct
                    // names.
                    val title = if (urls.size > 1)
                        "${index + 1}-${exportFormat.buildFileName(name, false)}"
                    else
                        exportFormat.buildFileName(name, false)
                    val downloadId = addDownloadedFile(this, url, title)

                    if (downloadId != null) {
                        preferences.putString("prefsKeyShareAfterDownload_$downloadId", shareKey)
                        queuedUrls[url] = title
                        continue
                    }

                    failedUrls[url] = title
                }

                // If any download could not be queued, one failure notice lists all failed URLs
                // and titles. No progress notice is posted then, even for the downloads that were
                // queued.
                if (failedUrls.isNotEmpty()) {
                    val failedUrlsText = failedUrls.keys.joinToString()
                    FileNotificationService.postDownloadFailed(failedUrlsText, failedUrls.values.joinToString(), failedUrlsText)
                } else if (queuedUrls.isNotEmpty()) {
                    FileNotificationService.postDownloadProgress(queuedUrls.keys.joinToString(), queuedUrls.values.joinToString())
                }
            }
        }
    }, true)
}

/**
 * Applies a server import result when the PDF path stored for projectId equals status.url;
 * otherwise it returns false. A "parsed" result marks every cached project list as stale and
 * builds a success status with the EDIT action. Any other result builds a failure status, with the
 * CONTACT action when a project id is known and UPLOAD_OTHER when it is not. The status is saved
 * and posted as an Event.
 */
fun Context.handlePdfImportResult(status: PdfImportStatus, projectId: String, result: String, importId: Int): Boolean {
    val url = getPdfPathForProject(projectId)

    if (url == status.url) {
        val notificationId = status.notificationId
        cancelOldNotification<PdfImportService>(this, notificationId)

        val name = prefs.string("prefsKeyNameForUrl_$url")
        val newStatus = if (result == "parsed") {
            // Setting lastUpdated to 0 for every cache key makes all cached lists count as
            // outdated, so the new project appears on their next load.
            for (key in Cache.projects.keys) {
                cacheEntry(key).lastUpdated = 0L
            }

            PdfImportStatus(
                "cmdPdfImportSuccess", url, importId, 100, false, false,
                ThemeUtils.formatString(
                    if (isEditEverythingMode()) R.string.ready_to_edit_everything_in_s else R.string.successfully_imported_s,
                    name
                ),
                FileAction.EDIT, projectId
            )
        } else if (projectId.isNotEmpty()) {
            PdfImportStatus(
                "cmdPdfImportFail", url, importId, 100, false, false,
                ThemeUtils.formatString(R.string.failed_to_import_s, name), FileAction.CONTACT, projectId
            )
        } else {
            PdfImportStatus(
                "cmdPdfImportFail", url, importId, 100, false, false,
                ThemeUtils.formatString(R.string.failed_to_import_s, name), FileAction.UPLOAD_OTHER
            )
        }

        if (newStatus.command == "cmdPdfImportFail") {
            AnalyticsLogger.logEvent("Edit PDF fail", mapOf("error" to "parser_fail"))
        }

        log("About to post $newStatus")
        // The status is also saved, so the outcome is still available after the event.
        prefs.putJson("prefsKeyPdfImportStatus", newStatus, null)

        // A receipt is requested only for a nonzero importId. The function returns true when there
        // is no receipt or it was marked handled by the time post returns, and false otherwise.
        val receipt = if (importId != 0) EventReceipt(0) else null
        Event(newStatus.command, obj = newStatus, receipt = receipt).post(0L)

        if (receipt == null || receipt.handled) return true
    }

    return false
}

/**
 * Starts importing a PDF for editing, through one of three paths. A logged-out user, when PDF
 * terms are shown, gets a terms dialog that leads to sign-up. Otherwise the project title is
 * searched for an existing import before a confirmation, unless skipSearch is set. With skipSearch
 * set, the import starts at once. By default guests and logged-out users skip the search.
 */
fun ToolbarActivity.importAndEditPdf(
    project: Project,
    via: String,
    finishOnEdit: Boolean = true,
    skipSearch: Boolean = isGuestMode() || !isLoggedIn()
) {
    if (!isLoggedIn() && showsPdfTerms()) {
        // Starts from the stored acceptance and follows the dialog's checkbox through the last
        // callback below.
        var accepted = prefs.getBoolean("prefsKeyAcceptedPdfTerms")
        var confirmedAllRights = false
        // Both button handlers are empty because click listeners are attached after showing, in
        // place of AlertDialog's default handling. As a result, the dialog stays open when the
        // terms are not accepted.
        val initButtons: AlertBuilder<out AlertDialog>.() -> Unit = {
            positiveButton(if (isEditEverythingMode()) R.string.edit_everything else R.string.import_and_edit) {}
            neutralPressed(R.string.proceed) {}
        }

        val dialog = showCheckBoxDialog(
            ThemeUtils.getString(R.string.i_wont_use_the_app_for_illegal_purposes_etc),
            ThemeUtils.getString(if (isEditEverythingMode()) R.string.upload_this_pdf_q else R.string.import_this_pdf_q),
            StringBuilder()
                .append(
                    if (isEditEverythingMode()) ""
                    else ThemeUtils.getString(R.string.change_add_or_remove_texts_fonts_images_colors_and_any_other_elements_of_any_pdf) + "\n"
                )
                .append(ThemeUtils.getString(R.string.you_must_create_an_account_or_sign_in_with_dorderio_etc))
                .append(
                    if (isEditEverythingMode() && !hasEditEverything())
                        "\n" + ThemeUtils.getString(R.string.edit_everything_is_a_premium_feature_etc)
                    else ""
                )
                .toString(),
            prefs.getBoolean("prefsKeyAcceptedPdfTerms"),
            { dialogView ->
                val allRightsCheckBox = (dialogView as? ViewGroup)?.let { group ->
                    inflateInto(group, R.layout.pdf_fonts_rights, true)
                        .findViewById<View>(R.id.cbConfirmedAllRights) as? CompoundButton
                }

                importPdf.checkBox.confirmAllFontRights.set(allRightsCheckBox)
                allRightsCheckBox?.isChecked = confirmedAllRights
                allRightsCheckBox?.setOnCheckedChangeListener { _, isChecked -> confirmedAllRights = isChecked }
                initButtons()
            },
            { accepted = it }
        )

        // Both buttons run this handler: with the terms accepted, it saves the acceptance and any
        // confirmed font rights, and only then moves on to sign-up.
        fun importAfterLogin() {
            if (accepted) {
                dialog?.dismiss()

                if (accepted) prefs.putBoolean("prefsKeyAcceptedPdfTerms", true)
                if (confirmedAllRights) prefs.putBoolean("prefsKeyHasAllFuturePdfFontsRights", true)

                // After sign-up the import is started again with finishOnEdit set to false.
                redirectToSignUp(null) { (it as? ToolbarActivity)?.importAndEditPdf(project, via, false) }
            } else {
                toast(R.string.terms_must_be_accepted_to_proceed)
            }
        }

        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { importAfterLogin() }
        dialog?.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener { importAfterLogin() }
    } else if (!skipSearch) {
        // The progress dialog from findImportedPdf stays up under this alert. Choosing to import
        // closes it through importPdfForEditing, and any other dismissal closes it through the
        // listener below.
        findImportedPdf(project.title) { existing ->
            var proceeded = false
            val message = if (existing != null)
                ThemeUtils.formatString(
                    R.string.found_existing_project_named_s_edit_existing_project_or_import_new_q,
                    existing.title
                )
            else
                StringBuilder()
                    .append(ThemeUtils.getString(R.string.change_add_or_remove_texts_fonts_images_colors_and_any_other_elements_of_any_pdf))
                    .append(
                        if (hasEditEverything()) ""
                        else "\n" + ThemeUtils.getString(R.string.edit_everything_is_a_premium_feature_etc)
                    )
                    .toString()

            val dialog = alertCompat(
                message,
                ThemeUtils.getString(if (isEditEverythingMode()) R.string.upload_this_pdf_q else R.string.import_this_pdf_q)
            ) {
                positiveButton(if (isEditEverythingMode()) R.string.edit_everything else R.string.import_and_edit) {
                    proceeded = true
                    importPdfForEditing(this@importAndEditPdf, project, via)
                }
                negativeButton(android.R.string.cancel) {}
            }.showCompat()

            // proceeded stops this listener from closing the progress dialog a second time after
            // the import button.
            dialog?.setOnDismissListener {
                if (!proceeded) dismissDialog()
            }
        }
    } else {
        importPdfForEditing(this, project, via)
    }
}

/**
 * Closes the progress dialog and imports without a further confirmation. When a URL is stored for
 * the project's local path, the project is rebuilt from that URL; otherwise the given project is
 * used.
 */
fun importPdfForEditing(activity: ToolbarActivity, project: Project, via: String) {
    activity.dismissDialog()

    val url = prefs.string("prefsKeyUrlForPath_${project.path}")
    val pdfProject = if (url.isNotEmpty()) Project.fromUrl(url) else project

    activity.importPdf(pdfProject, via, skipImportConfirmation = true)
}

/**
 * Throws when neither uri nor pathOrUrl is given. When Edit Everything needs an upgrade the user
 * lacks, logged-out users go straight to the upgrade screen. Logged-in users have their account
 * refreshed first, and the import starts only if the refreshed account has the feature.
 */
fun importPdf(uri: Uri?, activity: ToolbarActivity, pageCount: Int?, pathOrUrl: String?, onStart: (() -> Unit)?) {
    if (pathOrUrl == null && uri == null) throw NullPointerException("Must supply uri, url or path")

    if (!hasEditEverything() && editEverythingRequiresUpgrade()) {
        if (!isLoggedIn()) {
            activity.showUpgradeScreen("Edit Everything")
        } else {
            activity.showOrUpdateProgress(R.string.loading)
            activity.refreshAccount {
                if (hasEditEverything()) {
                    startPdfImport(uri, activity, pageCount, pathOrUrl, onStart)
                } else {
                    activity.dismissDialog()
                    activity.showUpgradeScreen("Edit Everything")
                }
            }
        }
    } else {
        startPdfImport(uri, activity, pageCount, pathOrUrl, onStart)
    }
}

/**
 * Logs the import under a mode-specific event, then enters the gated import below. By default
 * guests skip the import confirmation, and their progress dialog is handled by that function.
 */
fun ToolbarActivity.importPdf(
    project: Project,
    via: String,
    withProgressShown: Boolean = isGuestMode(),
    skipImportConfirmation: Boolean = isGuestMode()
) {
    if (isEditEverythingMode()) {
        // The file size is rounded to whole megabytes, so 2.6 MB is logged as 3; an unreadable
        // size is logged as -1.
        val sizeMb = try {
            fileSizeMb(File(project.path)).roundToInt()
        } catch (t: Throwable) {
            logError(t)
            -1L
        }

        AnalyticsLogger.logEvent(
            "Edit PDF",
            mapOf("via" to via, "pages" to project.pageCount.toString(), "size_mb" to sizeMb.toString())
        )
    } else {
        AnalyticsLogger.logEvent("Import PDF", mapOf("via" to via))
    }

    // Connection checks are skipped whenever project.url differs from project.path.
    importPdf(project, withProgressShown, skipImportConfirmation, project.url != project.path)
}

/**
 * Runs the import gates in order: registration for free-tier uploads, the tools block, PDF terms,
 * import confirmation, then a mobile-data or slow-connection warning. Each accepted dialog calls
 * this function again with that gate's flag cleared, so the next gate is checked. For example, a
 * confirmed import on mobile data shows the confirmation, then the warning, then starts. When
 * withProgressShown is set, a dialog dismissed without acceptance also closes the progress dialog.
 */
fun ToolbarActivity.importPdf(
    project: Project,
    withProgressShown: Boolean,
    skipImportConfirmation: Boolean,
    skipConnectionChecks: Boolean
) {
    // The network state is read once per call, and again on each call made after a dialog.
    val mobileData = !isOnWifi(this)
    val slowConnection = isSlowConnection(this, true)
    var accepted = false

    // A logged-out user with Edit Everything, whose file fits the free page and size limits,
    // registers first, and the import resumes afterwards. A limit of N MB is compared with the
    // file length as N × 1,048,576 bytes.
    val confirmationDialog: Dialog? = if (!isLoggedIn() && hasEditEverything() &&
        project.pages.size <= EnvironmentConfig.getFreePdfPageLimit() &&
        File(project.path).length() <= EnvironmentConfig.getFreePdfMbLimit() * 1024L * 1024L
    ) {
        afterRegistration {
            it.toolbarActivity?.importPdf(project, withProgressShown, skipImportConfirmation, skipConnectionChecks)
        }
        null
    } else if (blockedFromPdfTools(this)) {
        if (withProgressShown) dismissDialog()
        null
    } else if (showsPdfTerms() && !prefs.getBoolean("prefsKeyAcceptedPdfTerms")) {
        val dialogView = android.view.LayoutInflater.from(this).inflate(R.layout.dialog_pdf_intro, null)
        val cbTerms = dialogView.findViewById<CompoundButton>(R.id.cbTerms)
        val cbConfirmedAllRights = dialogView.findViewById<CompoundButton>(R.id.cbConfirmedAllRights)

        importPdf.checkBox.confirmTerms.set(cbTerms)
        importPdf.checkBox.confirmAllFontRights.set(cbConfirmedAllRights)

        val dialog = alertCompat {
            customView = dialogView
            positiveButton(android.R.string.ok) {}
        }.showCompat()

        if (dialog != null) {
            // The OK handler replaces the default, so the dialog stays open until the terms box is
            // ticked. Once the terms are saved, the repeated call skips this branch.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                if (cbTerms.isChecked) {
                    prefs.putBoolean("prefsKeyAcceptedPdfTerms", true)
                    if (cbConfirmedAllRights.isChecked) prefs.putBoolean("prefsKeyHasAllFuturePdfFontsRights", true)
                    accepted = true
                    dialog.dismiss()
                    importPdf(project, withProgressShown, skipImportConfirmation, skipConnectionChecks)
                } else {
                    toast(R.string.terms_must_be_accepted_to_proceed)
                }
            }
        }

        dialog
    } else if (!skipImportConfirmation) {
        alertCompat(
            ThemeUtils.formatString(R.string.you_have_no_existing_project_with_the_name_s_etc, project.title),
            ThemeUtils.getString(if (isEditEverythingMode()) R.string.upload_this_pdf_q else R.string.import_this_pdf_q)
        ) {
            positiveButton(if (isEditEverythingMode()) R.string.edit_everything else R.string.import_and_edit) {
                accepted = true
                // Passes true for skipImportConfirmation, so the repeated call moves on to the
                // connection check.
                importPdf(project, withProgressShown, true, skipConnectionChecks)
            }
            negativeButton(android.R.string.cancel) {}
        }.showCompat()
    } else if (!skipConnectionChecks && (mobileData || slowConnection)) {
        alertCompat(getUploadWarningMessage(mobileData, slowConnection), ThemeUtils.getString(R.string.attention)) {
            positiveButton(R.string.proceed) {
                accepted = true
                importPdf(project, withProgressShown, skipImportConfirmation, true)
            }
            negativeButton(android.R.string.cancel) {}
        }.showCompat()
    } else if (withProgressShown) {
        // Clearing the progress dialog's dismiss listener first keeps startPdfImport's
        // dismissDialog from running any listener set on it earlier.
        importPdf(null, this, if (project.pageCount > 0) project.pageCount else null, project.url) {
            dialog?.setOnDismissListener(null)
        }
        null
    } else {
        importPdf(null, this, if (project.pageCount > 0) project.pageCount else null, project.url, null)
        null
    }

    // Only the terms dialog and the two alerts can reach here. Each of them sets accepted in its
    // positive handler before calling again.
    if (withProgressShown && confirmationDialog != null) {
        confirmationDialog.setOnDismissListener {
            if (!accepted) dismissDialog()
        }
    }
}

/**
 * An import from the import screen passes only the URI, with no known page count.
 */
fun ToolbarActivity.importPdf(uri: Uri) {
    AnalyticsLogger.logEvent("Import PDF", mapOf("via" to "import_screen"))
    importPdf(uri, this, null, null, null)
}

/**
 * onStart runs before the progress dialog is dismissed, then the import task is launched.
 */
fun startPdfImport(uri: Uri?, activity: ToolbarActivity, pageCount: Int?, pathOrUrl: String?, onStart: (() -> Unit)?) {
    onStart?.invoke()
    activity.dismissDialog()
    PdfImportTask.launch(PdfImportTask(activity, pathOrUrl, uri, pageCount))
}

/**
 * Loads the JSON behind a conversion data URL and passes it to onLoaded; URLs not ending in
 * ".json" are ignored. Cached JSON is delivered at once, with no progress shown. Otherwise
 * progress appears as a dialog when a toolbar activity exists, or else as an ongoing notification,
 * and the data is fetched. A response without a result never reaches onLoaded.
 */
fun Context.loadConversionData(dataUrl: String, onLoaded: (JSONObject) -> Unit, showProgress: Boolean) {
    if (!dataUrl.endsWith(".json")) return

    val cached = dataUrl.getCachedJson()

    if (cached != null) {
        onLoaded(JSONObject(cached))
        return
    }

    if (showProgress) {
        val activity = toolbarActivity

        if (activity != null) {
            activity.showOrUpdateProgress(R.string.loading)
        } else {
            // Without a screen to show progress on, a notification is shown instead
            val manager = notificationManager(this)
            // The notification id is the URL's hash code, and the completion below computes it
            // again to cancel the same notification.
            val notificationId = dataUrl.hashCode()
            createNotificationChannel("2.info", ThemeUtils.getString(R.string.system))
            val builder = NotificationCompat.Builder(this, "2.info")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setColor(ThemeUtils.getPrimaryColor(this))
                .setOngoing(true)
                .setProgress(0, 0, true)
                .setContentText(ThemeUtils.getString(R.string.loading))

            // The app name is set as the title only when notifications do not already show it.
            if (!ThemeUtils.notificationsShowAppName()) {
                builder.setContentTitle(AppInfo.appName())
            }

            manager.notify(notificationId, builder.build())
        }
    }

    FirestarterK<JSONObject>(
        this,
        dataUrl,
        env = "",
        silent = true,
        completion = { response ->
            if (showProgress) {
                // The notification is cancelled only when no toolbar activity is present, matching
                // the choice made when progress was shown.
                toolbarActivity?.dismissDialog() ?: notificationManager(this).cancel(dataUrl.hashCode())
            }

            response.result?.let { onLoaded(it) }
        }
    )
}

/**
 * Merges the given projects and needs at least two. All paths end in the same downloadOrMergePdf
 * call. The account is refreshed first only when direct merging is not allowed and some imported
 * PDF is not ready yet.
 */
fun Fragment.mergePdfs(projects: ArrayList<Project>) {
    val activity = toolbarActivity ?: return

    if (projects.size < 2) {
        activity.toast(R.string.select_a_project)
    } else if (canMergePdfsDirectly()) {
        AnalyticsLogger.logEvent("Merge PDF", mapOf("via" to "feed"))
        PdfMerger(activity, projects).downloadOrMergePdf()
    } else {
        val pendingProjects = projects.filter { it.isPdfImport && !it.isPdfReady }

        if (pendingProjects.isEmpty()) {
            AnalyticsLogger.logEvent("Merge PDF", mapOf("via" to "feed"))
            PdfMerger(activity, projects).downloadOrMergePdf()
        } else {
            activity.showOrUpdateProgress(R.string.loading)
            activity.refreshAccount {
                activity.dismissDialog()
                AnalyticsLogger.logEvent("Merge PDF", mapOf("via" to "feed"))
                PdfMerger(activity, projects).downloadOrMergePdf()
            }
        }
    }
}

/**
 * Launches the file picker for intent. invokeWithoutAccessCheck skips both the block check and the
 * connection warning. A blocked user gets no picker and no message here. On mobile data or a slow
 * connection, the picker opens only after the warning is accepted.
 */
fun Fragment.requestFile(intent: Intent, requestCode: Int, invokeWithoutAccessCheck: Boolean) {
    val mobileData = !isOnWifi(activity)
    val slowConnection = isSlowConnection(activity, true)

    if (invokeWithoutAccessCheck || !blockedFromPdfTools(activity)) {
        if (!invokeWithoutAccessCheck && (mobileData || slowConnection)) {
            requireContext().alertCompat(getUploadWarningMessage(mobileData, slowConnection), ThemeUtils.getString(R.string.attention)) {
                positiveButton(R.string.proceed) {
                    startActivityForResult(intent, requestCode)
                }
                negativeButton(android.R.string.cancel) {}
            }.showCompat()
        } else {
            startActivityForResult(intent, requestCode)
        }
    }
}

/**
 * Copies the document behind uri to the temp folder and opens it in the viewer, without the
 * conversion routing of convertAndOpenDocument. The same temp folder is passed as both target and
 * media folder. A false result from dismissDialog counts as a user cancel: the copy is deleted and
 * the failure logged.
 */
fun ToolbarActivity.viewRawPdf(uri: Uri, via: String) {
    showProgressDialog(ThemeUtils.formatString(R.string.fetching_file_s, File(uri.path!!).name), null, true)

    var heavyProcessing = false
    val intent = Intent().setData(uri)
    val folder = getDocumentsTempFolder()
    val tempFolder = getDocumentsTempFolder()

    fileFrom(
        intent,
        folder,
        mediaFolder = tempFolder,
        onHeavyProcessing = { _, call ->
            // Called from the background task, so the dialog is shown on the main thread.
            runOnUiThread {
                heavyProcessing = true
                showOrUpdateProgress(R.string.this_may_take_a_while, R.string.downloading_file)
                // Dismissing the long-download dialog cancels the running call.
                dialog?.setOnDismissListener { call.cancel() }
            }
        }
    ) { _, file, originalPath ->
            if (!dismissDialog()) {
                file?.deleteTempFile(null)
                AnalyticsLogger.logEvent(
                    "View PDF fail",
                    mapOf("via" to via, "error" to if (heavyProcessing) "cancelled_download" else "cancelled")
                )
            } else if (file != null) {
                toolbarActivity?.viewRawPdf(file, via, true, originalPath)
            } else {
                AnalyticsLogger.logEvent("View PDF fail", mapOf("via" to via, "error" to "file_inaccessible"))
                toast(R.string.unable_to_read_selected_pdf)
            }
    }
}

/**
 * Opens a local PDF in the viewer with a project built from the URL stored for its path, or from
 * the file itself. In Edit Everything mode a user who is neither logged in nor a guest must enter
 * guest mode first, and then the same call is made again. Every exit closes the progress dialog,
 * except the guest-mode path, which leaves it to guest mode's callbacks.
 */
fun ToolbarActivity.viewRawPdf(file: File, via: String, isFromThisApp: Boolean, originalPath: String?) {
    val url = prefs.string("prefsKeyUrlForPath_${file.path}")
    val project = if (url.isNotEmpty())
        Project.fromUrl(url)
    else
        Project.fromUrl(file.path, file.name, file.path)

    // A missing file or an empty path is logged as file_not_found.
    if (file.exists() && file.path.isNotEmpty()) {
        if (!isLoggedIn() && !isGuestMode() && isEditEverythingMode()) {
            AnalyticsLogger.logEvent("View PDF WIP", mapOf("via" to via, "error" to "pending_accept_terms"))
            enterGuestMode(false, { dismissDialog() }) {
                viewRawPdf(file, via, isFromThisApp, originalPath)
            }
            return
        }

        // The failure below is logged only when no viewer app could show the file.
        if (openPdfViewer(this, file, project)) {
            dismissDialog()
            return
        }
        AnalyticsLogger.logEvent("View PDF fail", mapOf("via" to via, "error" to "io_error"))
        toast(R.string.unable_to_read_selected_pdf)
        dismissDialog()
        return
    }

    AnalyticsLogger.logEvent("View PDF fail", mapOf("via" to via, "error" to "file_not_found"))
    toast(R.string.unable_to_read_selected_pdf)
    dismissDialog()
}
