package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.util.formatString
import resources.getString
import app.util.ThemeUtils.getString
import common.put
import app.util.putString
import base.remove
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.getDownloadId
import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isSessionValid
import com.dorderio.app.utilities.toLoggableUrl
import com.dorderio.certificates.R
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.deleteTempFile
import com.dorderio.core.util.log
import app.model.UploadNotification
import app.search.isHttpUrl
import java.io.File

/**
 * Notification service for file transfers that also posts its progress, success and failure as [Event]s.
 *
 * @param   prefsKey the key under which the latest [UploadNotification] is stored in [getPrefs] (nothing is stored if it is `null`)
 */
abstract class FileNotificationService(

    private val prefsKey: String?,

    /**
     * Command posted with progress updates.
     */
    private val progressEvent: String?,

    /**
     * Command posted when an upload succeeds.
     */
    private val successEvent: String?,

    /**
     * Command posted on failure, and with no notification on cancellation.
     */
    private val cancelEvent: String?

) : NotificationService() {

    /**
     * Returns false once cancelUpload reports the uri as pending and cancels it, so pinging stops;
     * true lets it go on.
     */
    val keepPinging: NotificationService.(String) -> Boolean = { pendingUri ->
        !this@FileNotificationService.cancelUpload(pendingUri)
    }

    open fun getCancelEvent() = cancelEvent

    open fun getProgressEvent() = progressEvent

    open fun getExtra(): String? = null

    open fun getPrefsKey() = prefsKey

    /**
     * Posting the cancel event with a null ping also removes any stored UploadNotification under
     * the prefs key, so no stale entry is left from an earlier run.
     */
    override fun onNotificationReady() {
        getCancelEvent()?.also { cancelEvent ->
            postNotification(cancelEvent, null, true)
        }
    }

    final override fun showProgressNotification(
        uri: String,
        text: String,
        progressMax: Int,
        fixProgress: Boolean,
        isFirstAttempt: Boolean,
        notificationBuilder: NotificationCompat.Builder
    ): NotificationCompat.Builder = buildNotification(
        uri,
        text,
        progressMax,
        fixProgress,
        isFirstAttempt,
        notificationBuilder = notificationBuilder
    )

    open fun buildNotification(
        uri: String,
        text: String,
        progressMax: Int = 100,
        fixProgress: Boolean = false,
        isFirstAttempt: Boolean = false,
        actionsAllowed: Boolean = !isFirstAttempt,
        showResetAllAction: Boolean = false,
        showResumeOperationAction: Boolean = false,
        notificationBuilder: NotificationCompat.Builder = createNotificationBuilder()
    ): NotificationCompat.Builder {
        // The cancel-all action is added only when no resume action is wanted. If
        // createCancelAllIntent returns null, no action is added.
        if (showResetAllAction && !showResumeOperationAction)
            createCancelAllIntent()?.let { cancelAllIntent ->
                notificationBuilder.addActionRes(
                    R.drawable.ic_close_24dp,
                    android.R.string.cancel,
                    cancelAllIntent
                )
            }

        super.showProgressNotification(
            uri,
            text,
            progressMax,
            fixProgress,
            isFirstAttempt,
            notificationBuilder
        )

        // actionsAllowed defaults to !isFirstAttempt, so with defaults a first attempt posts no
        // progress event. Passing actionsAllowed = true overrides that.
        if (actionsAllowed || !isFirstAttempt) {
            getProgressEvent()?.also { progressEvent ->
                val id = NotificationService.getId(uri)
                // The status text goes on a second line, for example "photo.png\n" followed by the
                // processing text.
                val message = "$text\n${getStatusText()}"

                postNotification(
                    progressEvent,
                    UploadNotification(
                        getProgressEvent()!!,
                        uri,
                        id,
                        progressMax,
                        fixProgress,
                        false,
                        message,
                        if (showResetAllAction) FileAction.CANCEL else null
                    ),
                    actionsAllowed
                )
            }
        }

        return notificationBuilder
    }

    open fun getStatusText() = getProcessingText()

    // POST and cancellation management //////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun postNotification(
        command: String,
        outgoingPing: UploadNotification?,
        isActiveUntilCompleted: Boolean
    ) {
        log("About to post $outgoingPing")

        // The ping is persisted only while logged out or with a valid session. Otherwise the event
        // is still posted, but prefs are left untouched.
        if (getPrefsKey() != null && (isNotLoggedIn() || isSessionValid())) {
            if (outgoingPing != null)
                // A non-null ping replaces the stored one; a null ping clears the key.
                getPrefs().put(getPrefsKey()!!, outgoingPing, null)
            else
                getPrefs().remove(getPrefsKey()!!)
        }

        // The event is always posted with no delay, whether or not anything was stored.
        Event(command, obj = outgoingPing, isActiveUntilCompleted = isActiveUntilCompleted).post(0L)
    }

    /**
     * Cancels the pending request for [uri], deleting its local temporary file, and returns whether it was pending.
     */
    open fun cancelUpload(uri: String): Boolean {
        // The cancel event and temp-file cleanup run only if the uri was pending when the call
        // began.
        if (isPendingUri(uri)) {
            log("Cancelled ${uri.toLoggableUrl()}")

            getCancelEvent()?.let { cancelEvent ->
                postNotification(cancelEvent, null, true)
            }

            // Only local paths have a temp file to delete. Uris starting with http are skipped.
            if (!uri.isHttpUrl())
                File(uri).deleteTempFile(ThemeUtils.tempDir.path)
        }

        // Pending state is read again after the cancel work above. This second result decides the
        // hiding below and the return value.
        val pending = isPendingUri(uri)

        if (pending) {
            // The queue is emptied only when no request is currently running.
            if (currentRequest == null)
                requests.clear()
            hideNotification(uri, true)
        }

        return pending
    }

    fun notifyDownloadFinished(
        retryIntent: Intent,
        url: String,
        name: String,
        requestId: String,
        statusHeading: String
    ) {
        // Without a download id the download is treated as failed, and a retry hint is shown
        // instead.
        val downloadId = getDownloadId(url, name)

        if (downloadId != null) {
            // Stores the request id under the download id so the share step can find it once the
            // download completes.
            getPrefs().putString("prefsKeyShareAfterDownload_$downloadId", requestId)

            if (getProgressEvent() != null)
                postDownloadProgress(
                    url,
                    name,
                    requestId,
                    getProgressEvent()!!,
                    statusHeading = statusHeading
                )

            hideNotification(requestId, true)
        } else {
            notifyFailureWithHint(
                retryIntent,
                url,
                failureMessage = formatString(R.string.failed_to_download_s, name)
            )
        }
    }

    /**
     * Shows a failure notification and posts it with the cancel event.
     */
    open fun notifyFailureWithHint(
        retryIntent: Intent?,
        uri: String,
        failureMessage: String = formatString(
            R.string.failed_to_upload_s,
            if (uri.isHttpUrl())
                getPrefs().getString("prefsKeyNameForUrl_$uri", null)
            else
                File(uri).name
        ),
        extra: String? = null,
        action: FileAction? = null,
        viewInstructionsIntent: PendingIntent? = null,
        l: ((NotificationCompat.Builder) -> Unit)? = null
    ) {
        // The notification is shown even when no cancel event is configured; only the event post
        // depends on it.
        showFailureNotification(retryIntent, uri, failureMessage, extra, viewInstructionsIntent, false, l)

        getCancelEvent()?.also { failureEvent ->
            val id = NotificationService.getId(uri)
            // Extra text is appended on its own line, for example "Failed to upload a.png\nCheck
            // your connection".
            val errorMessage = "$failureMessage${if (extra != null) "\n$extra" else ""}"

            postNotification(
                failureEvent,
                UploadNotification(
                    getCancelEvent()!!,
                    uri,
                    id,
                    100,
                    false,
                    false,
                    errorMessage,
                    action ?: retryIntent?.let { FileAction.RETRY },
                    extra = getExtra()
                ),
                true
            )
        }
    }

    /**
     * Same as [notifyFailureWithHint], with the extra text given as a string resource.
     */
    fun notifyFailureWithHintRes(
        retryIntent: Intent?,
        uri: String,
        failureMessage: String = formatString(
            R.string.failed_to_upload_s,
            if (uri.isHttpUrl())
                getPrefs().getString("prefsKeyNameForUrl_$uri", null)
            else
                File(uri).name
        ),
        extra: Int,
        action: FileAction? = null,
        viewInstructionsIntent: PendingIntent? = null,
        l: ((NotificationCompat.Builder) -> Unit)? = null
    ) {
        // The resource id is resolved to text here and then handled like a plain extra string.
        notifyFailureWithHint(retryIntent, uri, failureMessage, getString(extra), action, viewInstructionsIntent, l)
    }

    /**
     * Shows a success notification and posts it with the success event.
     */
    open fun notifyUploadSucceeded(
        uri: String,
        successMessage: String = formatString(
            R.string.successfully_uploaded_s,
            if (uri.isHttpUrl())
                getPrefs().getString("prefsKeyNameForUrl_$uri", null)
            else
                File(uri).name
        ),
        extra: String? = null,
        action: FileAction? = null,
        viewInstructionsIntent: PendingIntent? = null,
        keepSharing: Boolean = false,
        quietly: Boolean = viewInstructionsIntent == null,
        l: ((NotificationCompat.Builder) -> Unit)? = null
    ) {
        // quietly defaults to true when no instructions intent is given. The event below reads the
        // constructor's successEvent directly, not through an overridable getter.
        showSuccessNotification(uri, successMessage, extra, viewInstructionsIntent, keepSharing, l)

        successEvent?.also { successEvent ->
            val id = NotificationService.getId(uri)
            val message = "$successMessage${if (extra != null) "\n$extra" else ""}"

            postNotification(
                successEvent,
                UploadNotification(
                    successEvent,
                    uri,
                    id,
                    100,
                    quietly,
                    keepSharing,
                    message,
                    action,
                    extra = getExtra()
                ),
                true
            )
        }
    }

    companion object DownloadNotifications {
        const val notificationId = 0

        fun postDownloadProgress(
            url: String,
            name: String,
            requestId: String = url,
            event: String = "cmdFileDownloadProgress",
            showPatienceMessage: Boolean = false,
            statusHeading: String = "${getString(R.string.downloading_file)} ${getString(R.string.check_your_notifications_for_requested_download)}${if (showPatienceMessage) "\n${getString(R.string.this_may_take_a_while)}" else ""}"
        ) {
            // The id comes from requestId, which defaults to the url. Progress and failure posts
            // for one request therefore share an id.
            val notificationId = NotificationService.getId(requestId)
            val notification = UploadNotification(
                event,
                url,
                notificationId,
                0,
                fixProgress = true,
                isActive = false,
                statusMessage = "$name\n$statusHeading"
            )

            // This is posted only as an event. Nothing is written to prefs, since the companion
            // has no prefs key.
            Event(event, notification).post(0L)
        }

        fun postDownloadFailed(url: String, name: String, requestId: String) {
            val notificationId = NotificationService.getId(requestId)
            val notification = UploadNotification(
                "cmdFileDownloadFail",
                url,
                notificationId,
                0,
                fixProgress = true,
                isActive = false,
                statusMessage = formatString(R.string.failed_to_download_s, name)
            )

            // The command string also serves as the ping's own command, so listeners and payload
            // agree.
            Event("cmdFileDownloadFail", notification).post(0L)
        }
    }
}
