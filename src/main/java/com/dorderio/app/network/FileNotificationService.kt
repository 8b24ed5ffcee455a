/*
 * Shows file-transfer notifications and mirrors their progress, failure, success and cancellation
 * as posted Events that carry an UploadNotification. Progress calls from the base service pass
 * through buildNotification, which draws the notification and then posts progressEvent. The
 * failure helpers end in notifyFailureWithHint, which posts cancelEvent, and the success helpers
 * end in notifyUploadSucceeded, which posts successEvent. Most instance posts go through
 * postNotification, which also saves or clears the latest payload under prefsKey. The companion
 * posts download events straight to Event, so those never touch preferences.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import androidx.annotation.StringRes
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
import com.dorderio.core.util.putJson
import app.model.UploadNotification
import app.search.isHttpUrl
import java.io.File

/**
 * Notification service for file transfers that also posts its progress, success and failure as [Event]s.
 *
 * @param   prefsKey the key under which the latest [UploadNotification] is stored in [getPrefs] (nothing is stored if it is `null`)
 */
abstract class FileNotificationService(

    prefsKey: String?,

    /**
     * Command posted with progress updates.
     */
    progressEvent: String?,

    /**
     * Command posted when an upload succeeds.
     */
    successEvent: String?,

    /**
     * Command posted on failure, and with no notification on cancellation.
     */
    cancelEvent: String?

) : NotificationService() {

    /**
     * Returns true while cancelUpload reports that nothing was pending for the URI. The cancel
     * call goes to this service, not to the lambda's NotificationService receiver.
     */
    val keepPinging: NotificationService.(String) -> Boolean = { pendingUri ->
        !this@FileNotificationService.cancelUpload(pendingUri)
    }

    /**
     * The constructor values are copied into open properties so that a subclass can override each
     * event name or the key.
     */
    open val cancelEvent: String? = cancelEvent

    open val progressEvent: String? = progressEvent

    open val successEvent: String? = successEvent

    /**
     * Appended as the last field of every success and failure payload; it is null unless a
     * subclass overrides it.
     */
    open val extra: String? get() = null

    open val prefsKey: String? = prefsKey

    /**
     * A null payload makes postNotification remove the stored prefsKey entry while it still posts
     * cancelEvent.
     */
    override fun onNotificationReady() {
        cancelEvent?.also { cancelEvent ->
            postNotification(cancelEvent, null, true)
        }
    }

    /**
     * Being final, every base-class progress update goes through buildNotification, where
     * actionsAllowed takes its default of !isFirstAttempt.
     */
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

    /**
     * Adds the optional cancel-all action, lets the base class render progress onto the same
     * builder, then posts a progress event and returns that builder.
     */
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
        // The cancel-all action is added only for a reset without a resume. If
        // createCancelAllIntent returns null, no action is added.
        if (showResetAllAction && !showResumeOperationAction)
            createCancelAllIntent()?.let { cancelAllIntent ->
                notificationBuilder.addActionRes(
                    R.drawable.ic_close_24dp,
                    android.R.string.cancel,
                    cancelAllIntent
                )
            }

        // The call must use super because this class's own showProgressNotification forwards back
        // here and would recurse.
        super.showProgressNotification(
            uri,
            text,
            progressMax,
            fixProgress,
            isFirstAttempt,
            notificationBuilder
        )

        // With the defaults, a first attempt has actionsAllowed false and isFirstAttempt true, so
        // no event is posted. A retry, or an explicit actionsAllowed, posts one.
        if (actionsAllowed || !isFirstAttempt) {
            progressEvent?.also { progressEvent ->
                val id = NotificationService.getId(uri)
                // The event text is two lines: the caller's text, then statusText.
                val message = "$text\n$statusText"

                // The payload offers CANCEL only when the cancel-all action was requested. Whether
                // the event stays active until completion follows actionsAllowed.
                postNotification(
                    progressEvent,
                    UploadNotification(
                        progressEvent!!,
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

    /**
     * The second line of every progress event; a subclass overrides this to change it.
     */
    open val statusText: String get() = getProcessingText()

    /**
     * The progress notification most steps show: [progress] out of 100 unless [indeterminate],
     * alerting only the first time when [silent], with a cancel action when [showCancel].
     */
    fun buildNotificationDefaults(
        id: String,
        text: String,
        progress: Int = 0,
        indeterminate: Boolean = false,
        silent: Boolean = true,
        ongoing: Boolean = false,
        showCancel: Boolean = false,
        builder: NotificationCompat.Builder = createNotificationBuilder()
    ): NotificationCompat.Builder {
        // The same builder is reused for every update, so its actions are added afresh each time
        builder.clearActions()
            .setOnlyAlertOnce(silent)
            .setOngoing(ongoing)

        // progress is passed as progressMax and indeterminate as fixProgress. isFirstAttempt stays
        // false and actionsAllowed is true, so a progress event is posted whenever progressEvent
        // is set.
        return buildNotification(
            id,
            text,
            progress,
            indeterminate,
            actionsAllowed = true,
            showResetAllAction = showCancel,
            notificationBuilder = builder
        )
    }

    // POST and cancellation management //////////////////////////////////////////////////////////////////////////////////////////////////////////

    fun postNotification(
        command: String,
        outgoingPing: UploadNotification?,
        isActiveUntilCompleted: Boolean
    ) {
        // Logs the payload, or null when the call is only clearing the state.
        log("About to post $outgoingPing")

        // Preferences are touched only when a key exists and the user is either not logged in or
        // in a valid session. A payload is stored as JSON; a null payload deletes the key.
        if (prefsKey != null && (isNotLoggedIn() || isSessionValid())) {
            if (outgoingPing != null)
                getPrefs().putJson(prefsKey!!, outgoingPing, null)
            else
                getPrefs().remove(prefsKey!!)
        }

        // The Event is posted with zero delay whether or not preferences were updated.
        Event(command, obj = outgoingPing, isActiveUntilCompleted = isActiveUntilCompleted).post(0L)
    }

    /**
     * Cancels the pending request for [uri], deleting its local temporary file, and returns whether it was pending.
     */
    open fun cancelUpload(uri: String): Boolean {
        // The cancel event, which clears stored state, and the temp-file cleanup run only for a
        // URI that is pending at entry.
        if (isPendingUri(uri)) {
            log("Cancelled ${uri.toLoggableUrl()}")

            cancelEvent?.let { cancelEvent ->
                postNotification(cancelEvent, null, true)
            }

            // Anything that is not an http URL is treated as a local path, and its temporary copy
            // is deleted relative to ThemeUtils.tempDir.
            if (!uri.isHttpUrl())
                File(uri).deleteTempFile(ThemeUtils.tempDir.path)
        }

        // Pending status is read again after the cleanup, and this second reading is what the
        // method returns.
        val pending = isPendingUri(uri)

        if (pending) {
            // The intent queue is cleared only when no notification is currently being shown.
            if (currentNotificationId == null)
                intentQueue.clear()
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
        // A null download id sends the call to the failure branch instead.
        val downloadId = getDownloadId(url, name)

        if (downloadId != null) {
            // Records which request the download belongs to, keyed by its download id.
            getPrefs().putString("prefsKeyShareAfterDownload_$downloadId", requestId)

            // The finished download is reported through the companion's progress event and carries
            // the caller's statusHeading.
            if (progressEvent != null)
                postDownloadProgress(
                    url,
                    name,
                    requestId,
                    progressEvent!!,
                    statusHeading = statusHeading
                )

            // The notification is hidden by requestId, which is the same id postDownloadProgress
            // used for the event.
            hideNotification(requestId, true)
        } else {
            // Passing retryIntent lets the failure payload carry a RETRY action.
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
        // The visible notification is shown before the event is posted, whether or not cancelEvent
        // is set.
        showFailureNotification(retryIntent, uri, failureMessage, extra, viewInstructionsIntent, false, l)

        cancelEvent?.also { failureEvent ->
            val id = NotificationService.getId(uri)
            // extra becomes a second line, so "X" with extra "Y" gives "X\nY". A null extra leaves
            // the message as it is.
            val errorMessage = "$failureMessage${if (extra != null) "\n$extra" else ""}"

            // An explicit action wins. Otherwise RETRY is chosen only when a retryIntent exists,
            // and null is used when neither is given. The payload's final field is the property
            // this.extra, not the extra parameter.
            postNotification(
                failureEvent,
                UploadNotification(
                    cancelEvent!!,
                    uri,
                    id,
                    100,
                    false,
                    false,
                    errorMessage,
                    action ?: retryIntent?.let { FileAction.RETRY },
                    null,
                    this.extra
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
        // Resolves the resource id to text and forwards every other argument unchanged.
        notifyFailureWithHint(retryIntent, uri, failureMessage, getString(extra), action, viewInstructionsIntent, l)
    }

    /**
     * A failure whose [hint] (a string resource) tells the user what went wrong or what to do.
     */
    fun notifyUploadFailed(
        retryIntent: Intent?,
        uri: String,
        failureMessage: String,
        @StringRes hint: Int,
        failureHint: FileAction? = null,
        callToAction: PendingIntent? = null
    ) = notifyFailureWithHintRes(retryIntent, uri, failureMessage, hint, failureHint, callToAction)

    /**
     * A failure with an optional [title] line under the message.
     */
    open fun notifyFailure(
        intent: Intent?,
        uri: String,
        text: String,
        title: String? = null,
        action: FileAction? = null,
        contentIntent: PendingIntent? = null,
        configure: ((NotificationCompat.Builder) -> Unit)? = null
    ) = notifyFailureWithHint(intent, uri, text, title, action, contentIntent, configure)

    /**
     * A success with an optional [title] line; a watermarked result keeps the share going, and
     * [showBadge] makes the success event visible in the app.
     */
    open fun notifySucceeded(
        uri: String,
        text: String,
        title: String? = null,
        action: FileAction? = null,
        intent: PendingIntent? = null,
        isWatermarked: Boolean = false,
        showBadge: Boolean = false,
        configure: ((NotificationCompat.Builder) -> Unit)? = null
    ) = notifyUploadSucceeded(uri, text, title, action, intent, isWatermarked, !showBadge, configure)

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
        // The notification is shown even when successEvent is null.
        showSuccessNotification(uri, successMessage, extra, viewInstructionsIntent, keepSharing, l)

        // The lambda parameter shadows the property, so no null assertion is needed here.
        successEvent?.also { successEvent ->
            val id = NotificationService.getId(uri)
            val message = "$successMessage${if (extra != null) "\n$extra" else ""}"

            // The payload slots that progress events fill with fixProgress and false are filled
            // here with quietly and keepSharing. Progress is fixed at 100.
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
                    null,
                    this.extra
                ),
                true
            )
        }
    }

    /**
     * These helpers need no instance. Their events bypass postNotification, so nothing is written
     * to preferences.
     */
    companion object DownloadNotifications {
        /**
         * Inside the functions below, this constant is shadowed by the local notificationId
         * values.
         */
        const val notificationId = 0

        /**
         * The default heading joins two strings and adds a third line when showPatienceMessage is
         * true.
         */
        fun postDownloadProgress(
            url: String,
            name: String,
            requestId: String = url,
            event: String = "cmdFileDownloadProgress",
            showPatienceMessage: Boolean = false,
            statusHeading: String = "${getString(R.string.downloading_file)} ${getString(R.string.check_your_notifications_for_requested_download)}${if (showPatienceMessage) "\n${getString(R.string.this_may_take_a_while)}" else ""}"
        ) {
            // The id comes from requestId, which defaults to url, so both sides can derive the
            // same id from the URL alone.
            val notificationId = NotificationService.getId(requestId)
            // The payload is built with progress 0 and true in the next slot, and its text is the
            // name followed by the heading on a new line.
            val notification = UploadNotification(
                event,
                url,
                notificationId,
                0,
                true,
                false,
                "$name\n$statusHeading"
            )

            // Posted immediately, with no isActiveUntilCompleted flag given.
            Event(event, notification).post(0L)
        }

        fun postDownloadFailed(url: String, name: String, requestId: String) {
            // Uses the same requestId-based id as the progress event, so a failure lines up with
            // the progress it ends.
            val notificationId = NotificationService.getId(requestId)
            val notification = UploadNotification(
                "cmdFileDownloadFail",
                url,
                notificationId,
                0,
                true,
                false,
                formatString(R.string.failed_to_download_s, name)
            )

            // The command string is repeated inside the payload so that receivers can read it from
            // either place.
            Event("cmdFileDownloadFail", notification).post(0L)
        }
    }
}
