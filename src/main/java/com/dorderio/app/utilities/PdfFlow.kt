/*
 * Gathers the PDF entry points that screens call. These cover plan and mode checks that read
 * flags, the accept step of the terms dialog, opening, viewing, splitting and importing PDFs, and
 * the bookkeeping of pending uploads. Most functions forward to helpers elsewhere, so the logic
 * here lies in a few branches: which path editPdf takes, when a stored import or conversion status
 * is dropped, and how push actions end an import. The statuses sit in userPrefs under two keys and
 * are cleared here when their uri matches or a finished import is reported. PdfImportTask packs
 * its arguments into the intent the import service receives.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.util.Prefs
import app.model.UploadNotification
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.Project
import com.dorderio.app.network.FileUploadService
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.contentPickerIntent
import com.dorderio.core.util.writeLog
import com.dorderio.core.util.logThrowable
import com.dorderio.core.util.notificationManager
import com.dorderio.core.util.showToastRes
import com.dorderio.core.util.startServiceSafely
import java.io.File
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/*
 * The PDF flows: viewing, importing ("edit everything" uploads the PDF to the server), splitting
 * and the records of pending uploads. The plan checks (hasEditEverything, ...) come from the roles
 * the server gives.
 */

/** The PDF app uploads a PDF to edit everything in it; other apps import it. */
val isEditEverythingMode: Boolean get() = usesPdfUpload()

/** The user's plan includes editing everything in a PDF. */
fun hasEditEverything(): Boolean = isPdfPro

/** Editing everything needs a plan when free PDF imports are over. */
fun editEverythingRequiresUpgrade(): Boolean = !isFreePdfImports

fun isGuestMode(): Boolean = isGuest

/** PDFs can be imported in this app by this user. */
val isPdfImportEnabled: Boolean get() = hasPdfImport() && !isPdfRestricted

/** The app works on PDFs first. */
fun isPdfFlow(): Boolean = isPdfFlowOnly

/** The rights and terms of use are confirmed before a PDF is imported. */
fun showsPdfTerms(): Boolean = !skipPdfTerms() && isCautious

/** The user's company does not allow the PDF tools; the user is told so. */
fun blockedFromPdfTools(activity: Activity?): Boolean {
    // Unrestricted users pass without a message. When restricted, the result is true even with a
    // null activity, in which case no toast is shown.
    if (!isPdfRestricted) return false
    activity?.showToastRes(R.string.this_feature_is_restricted_by_your_company)
    return true
}

/** The app has a screen in the foreground. */
fun isAppInForeground(): Boolean {
    // getMyMemoryState fills the info for this process. Lower importance values rank higher, so <=
    // IMPORTANCE_FOREGROUND counts only a foreground process or one ranked above it.
    val info = ActivityManager.RunningAppProcessInfo()
    ActivityManager.getMyMemoryState(info)
    return info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}

/** Removes the notification [id] that the service [T] showed for an earlier request. */
inline fun <reified T : Service> cancelOldNotification(context: Context, id: Int) {
    // The reified T serves only to name the service in the log. The cancel itself needs just the
    // id.
    notificationManager(context).cancel(id)
    writeLog(Log.INFO, "Cancelled ${T::class.java.simpleName} notification $id")
}

/** Queues the download of the file at [url] as [name]; null when nothing was queued. */
fun addDownloadedFile(context: Context, url: String, name: String): Long? =
    context.enqueueDownload(url, name, true)

/** Goes on with [project] once the terms were accepted in the dialog (see PdfImportClickListener). */
fun acceptTermsAndImport(
    accepted: Ref.BooleanRef,
    dialog: AlertDialog,
    confirmedAllRights: Ref.BooleanRef,
    activity: ToolbarActivity,
    project: Project,
    via: String
) {
    // When the terms are accepted, the flag is stored before the dialog closes and the import
    // starts. This function only ever sets the rights flag to true and never clears it. Without
    // acceptance the dialog stays open and a toast asks for it.
    if (accepted.element) {
        Prefs.putBoolean(userPrefs, "prefsKeyAcceptedPdfTerms", true)
        if (confirmedAllRights.element)
            Prefs.putBoolean(userPrefs, "prefsKeyHasAllFuturePdfFontsRights", true)
        dialog.dismiss()
        activity.importPdf(project, via)
    } else
        activity.showToastRes(R.string.terms_must_be_accepted_to_proceed)
}

/** The import of [project] after one of its confirmations (see [importPdf]). */
fun confirmImportPdf(
    activity: ToolbarActivity,
    project: Project,
    withProgressShown: Boolean,
    skipImportConfirmation: Boolean,
    skipConnectionChecks: Boolean
) = activity.importPdf(project, withProgressShown, skipImportConfirmation, skipConnectionChecks)

/** Shows the PDF [file] in a viewer. */
fun ToolbarActivity.viewPdfFile(file: File, via: String, isFileProviderUri: Boolean, originalPath: String?) =
    viewRawPdf(file, via, isFileProviderUri, originalPath)

/** Shows the PDF of [project]. */
fun ToolbarActivity.viewProjectPdf(project: Project, via: String) =
    viewRawPdf(File(project.path), via, true, null)

/**
 * Opens the PDF [project] for editing: an imported design in the editor (as PdfRedirectActivity's
 * editImportedPdf does), a file through the terms and the import. A file the user [selected] is
 * first looked for among the imported projects; one [createdNow] leaves this screen.
 */
@JvmName("editPdfOf")
fun ToolbarActivity.editPdf(project: Project, via: String, createdNow: Boolean = false, selected: Boolean = false) =
    if (project.isDesign) RedirectTarget.OPEN_EDITOR.go(this, project.projectId, project = project)
    else importAndEditPdf(project, via, finishOnEdit = createdNow, skipSearch = !selected || isGuestMode() || !isLoggedIn())

/**
 * Lets callers that cannot use the extension form reach editPdf. In the extension, skipSearch is
 * true unless a logged-in, non-guest user selected the file. For example, selected = true while
 * signed out still skips the search. createdNow is passed on as finishOnEdit.
 */
fun editPdf(activity: ToolbarActivity, project: Project, via: String, createdNow: Boolean, selected: Boolean) =
    activity.editPdf(project, via, createdNow, selected)

/** Opens a PDF from the PDF tour. */
fun ToolbarActivity.importPdfFromScreen(uri: android.net.Uri) = importPdf(uri)

/** Exports the pages of [project] as separate files; false when the page picker could not open. */
fun splitPdf(fragment: Fragment, project: Project, format: ExportFormat): Boolean =
    fragment.exportProjectFromFeed(project, format)

/** Turns an image into a PDF project. */
fun Fragment.convertImage(media: Media) = convertMediaToPdf(this, media)

/** Forgets a deleted PDF and what was stored for it. */
fun removePdfUrl(url: String) {
    // The cached URL is removed first, then the stored data. A url that is not cached leaves the
    // cache unchanged.
    Cache.pdfUrls.remove(url)
    clearPdfData(url)
}

/** The status of a running import or conversion, for the queue position shown. */
fun getServerBusyMessage(queueSize: Int): String = importQueueMessage(queueSize)

/**
 * Gives the same result as getServerBusyMessage, since both only pass queueSize to
 * importQueueMessage.
 */
fun serverBusyMessage(queueSize: Int): String = importQueueMessage(queueSize)

/**
 * removeSurrounding strips the quotes only when both ends have one. A value quoted on both sides
 * loses both quotes, while one quoted only at the start comes back unchanged.
 */
fun String.stripQuotes(): String = removeSurrounding("\"")

/** The records of an import or conversion of [uri] that is no longer pending. */
fun removePendingUri(uri: String) = removeUploadStatus(uri)

/** The previous result of uploading [url] is obsolete once the server received it again. */
fun clearUploadResult(url: String) = removeUploadStatus(url)

/**
 * Both the import status and the conversion status are checked. A key is removed only when its
 * stored JSON names exactly this uri, and a stored "{}" counts as no status. If the stored text is
 * not valid JSON, the error is logged, statusUri becomes null and that key is kept.
 */
private fun removeUploadStatus(uri: String) {
    val prefs = userPrefs
    for (key in listOf("prefsKeyPdfImportStatus", "prefsKeyConvertStatus")) {
        val statusUri = try {
            prefs.getString(key, null)?.takeIf { it != "{}" }?.let { JSONObject(it).optString("uri") }
        } catch (t: Throwable) {
            logThrowable(t, 5)
            null
        }
        if (statusUri == uri)
            prefs.edit().remove(key).apply()
    }
}

/** Lets the user pick a font file to upload (answered in onActivityResult with 9003). */
fun Activity.browseToUpload() {
    // The toast is shown before the picker opens. The picker accepts any MIME type, so the file
    // type is not checked at this step.
    showToastRes(R.string.please_select_a_ttf_file)
    startActivityForResult(contentPickerIntent("*/*", false), 9003)
}

/** Uploads the file picked in [data]; [args] come back with the upload's events. */
fun Context.uploadFileFromIntent(data: Intent?, args: Bundle) {
    // An intent without data returns without starting the service. The picked uri becomes the
    // intent data, and every entry of args is copied into its extras.
    val uri = data?.data ?: return
    startServiceSafely(Intent(this, FileUploadService::class.java).setData(uri).putExtras(args))
}

/** The notification of a processed PDF: the imported projects are read again. */
fun onPdfParsed(context: Context) {
    // The cached PDF URLs are cleared before the success event is posted, so listeners that react
    // to it start from an empty cache.
    Cache.pdfUrls.clear()
    Event("cmdPdfImportSuccess").post(0L)
    writeLog(Log.INFO, "PDF parsed, refreshing projects for ${context.packageName}")
}

/**
 * A push about the PDF project [projectId] answers the running import [notification]: a finished
 * import ("parsed", "imported") ends it. Returns whether the push was about that import.
 */
fun Context.handlePdfAction(notification: UploadNotification, projectId: String, action: String, notificationId: Int): Boolean {
    // A notification without a projectId matches any project. A different projectId returns false
    // and changes nothing. Other actions on a matching project return true without touching the
    // stored status.
    if (notification.projectId != null && notification.projectId != projectId) return false
    if (action == "parsed" || action == "imported") {
        userPrefs.edit().remove("prefsKeyPdfImportStatus").apply()
        // A notificationId of 0 falls back to the id held by the notification.
        notificationManager(this).cancel(if (notificationId != 0) notificationId else notification.notificationId)
        Event("cmdPdfImportSuccess").post(0L)
    }
    return true
}

/**
 * Starts the import of a PDF ([PdfImportService]) given by [uri] or by its local path or URL
 * [pathOrUrl]; a known [pageCount] saves the service from counting the pages.
 */
class PdfImportTask(
    private val activity: ToolbarActivity,
    private val pathOrUrl: String?,
    private val uri: android.net.Uri?,
    private val pageCount: Int?
) {
    companion object {
        /**
         * launch only calls start. The task holds no state beyond its constructor arguments.
         */
        fun launch(task: PdfImportTask) = task.start()
    }

    fun start() {
        // pathOrUrl takes precedence for the "item" extra, and the uri string is used only when it
        // is null. The uri is still set as data whenever present. A null pageCount leaves
        // argPageCount out of the intent.
        val intent = Intent(activity, com.dorderio.app.network.PdfImportService::class.java)
            .putExtra("item", pathOrUrl ?: uri?.toString())
        uri?.let { intent.data = it }
        pageCount?.let { intent.putExtra("argPageCount", it) }
        activity.startServiceSafely(intent)
    }
}

/**
 * The data URL of a finished conversion (the JSON with its source and targets), from the payload
 * of an activity-feed item: a JSON object with "download_url", as the "addon" push carries, or the
 * URL itself.
 */
fun extractConversionDataUrl(payload: String): String? =
    try {
        // Valid JSON without a non-empty "download_url" gives null and does not fall back to
        // treating the text as a URL.
        org.json.JSONObject(payload).optString("download_url").takeIf { it.isNotEmpty() }
    } catch (e: org.json.JSONException) {
        // Only text that is not JSON reaches this branch. After trimming, it is accepted if it
        // starts with "http" in any letter case, so "HTTP" also passes; anything else gives null.
        payload.trim().takeIf { it.startsWith("http", true) }
    }

/** A project from the feed could not be fetched, so it is not opened. */
fun Activity.showOpenProjectError() = com.dorderio.core.util.toast(this, R.string.could_not_open_project)

/** The PDF could not be written with the chosen options. */
fun Activity.showExportError() = com.dorderio.core.util.toast(this, R.string.we_could_not_process_your_request_at_this_time)
