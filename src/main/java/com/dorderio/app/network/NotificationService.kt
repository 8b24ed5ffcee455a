/*
 * An abstract Android Service that takes intents from onStartCommand, runs them one at a time
 * through the subclass's processIntent, and reports each stage as a notification. While one intent
 * is handled, later ones wait in intentQueue. showSuccess, processNextIntent and one branch of
 * onStartCommand take the next intent; when the queue is empty the service leaves the foreground
 * and may stop itself. Cancel and cancel-all come back as service intents carrying internal
 * extras, which onStartCommand turns into the handlingIntent and pendingNotificationId state that
 * isCancelled reads. Queue and notification state are changed inside synchronized(this) blocks,
 * and the companion maps are shared by every subclass in the process.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import base.AppInfo
import app.search.AppUtils as Connectivity
import com.dorderio.core.util.Logger2
import app.util.ThemeUtils
import com.dorderio.app.utilities.canProcessWithoutUser
import com.dorderio.app.utilities.getUserId
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.toLoggable
import com.dorderio.app.utilities.toLoggableUrl
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.createNotificationChannel
import com.dorderio.core.util.getServicePendingIntent
import com.dorderio.core.util.setNotificationHeading
import java.util.Collections
import java.util.LinkedHashMap
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

abstract class NotificationService : Service() {

    /**
     * Process-wide state shared by every subclass instance: URI-to-id cache, ids detached from the
     * foreground, and registered class names.
     */
    companion object NotificationIds {
        @JvmField
        val notificationIds = LinkedHashMap<String, Int>()

        /**
         * Notification IDs mapped to the names of the services that stopped being in the foreground with them.
         */
        @JvmField
        val servicesToKillByNotificationId = ConcurrentHashMap<Int, String>()

        /**
         * Holds the class name of each subclass whose registered flag is true; it is kept in step
         * only by the registered setter.
         */
        @JvmField
        val runningServices: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

        /**
         * The first id computed for a URI is cached and reused. Zero becomes 1 because
         * onStartCommand treats 0 as "no id": a URI whose hashCode is 0 gets id 1. Two URIs with
         * equal hash codes share one id.
         */
        fun getId(uri: String) =
            notificationIds.getOrPut(uri) {
                // Notification IDs are kept non-zero
                uri.hashCode().let { if (it == 0) 1 else it }
            }
    }

    /**
     * FIFO of intents waiting behind the one being processed. enqueueIntent fills it,
     * processNextIntent and onStartCommand remove from it, showSuccess polls it, and addNextAction
     * peeks at its head.
     */
    val intentQueue = ConcurrentLinkedQueue<Intent>()

    /**
     * Copied from the ongoing argument of the last showNotification; the cancel path calls
     * onNotificationReady only while it is true.
     */
    var ongoing: Boolean = false
    /**
     * Id of the last notification posted by showNotification; null means none is tracked, so
     * beginProcessing and hideNotification fall back to the id of toString().
     */
    var currentNotificationId: Int? = null

    /**
     * The setter reacts only to changes, so runningServices holds each class name at most
     * once, while that class is registered.
     */
    var registered: Boolean = false
        set(value) {
            if (field != value) {
                field = value

                if (value)
                    runningServices += javaClass.name
                else
                    runningServices -= javaClass.name
            }
        }

    /**
     * Set by the cancel path and cleared when a new intent starts; with pendingNotificationId it
     * drives isPendingUri.
     */
    var handlingIntent = false
    /**
     * With handlingIntent set, null here means every URI counts as pending, not just one.
     */
    var pendingNotificationId: Int? = null

    /**
     * Subclasses change foreground behavior by overriding isForegroundEnabled, not through this
     * constant.
     */
    @JvmField
    val foregroundEnabled = true

    open val uploadIcon = android.R.drawable.stat_sys_upload
    open val doneIcon = android.R.drawable.stat_sys_upload_done
    @JvmField
    val warningIcon = android.R.drawable.stat_sys_warning

    /**
     * Started-only service: binding is refused for every subclass.
     */
    final override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Posts a loading placeholder under the toString() id as soon as the service exists;
        // hideIntent true leaves registered unchanged.
        beginProcessing(hideIntent = true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = synchronized(this) {
        Logger2.debug("Handling notification service intent ${intent?.extras ?: intent} for service $this".toLoggable())

        // The cancel extra is either an Int id or the Boolean true that
        // createCancelNotificationIntent puts in. A Boolean read with getIntExtra yields the
        // default 0, so kill then comes from the Boolean check. Example: extra 42 gives
        // cancelIntentId 42 and kill true.
        val cancelIntentId = intent?.takeIf { it.hasExtra("NotificationService:Internal:CANCEL_NOTIFICATION") }?.getIntExtra("NotificationService:Internal:CANCEL_NOTIFICATION", 0) ?: 0
        val kill = cancelIntentId != 0 || intent?.getBooleanExtra("NotificationService:Internal:CANCEL_NOTIFICATION", false) == true
        val cancelAll = intent?.getBooleanExtra("NotificationService:Internal:CANCEL_ALL", false) == true
        // Cancel-all always blocks processing. Otherwise the intent runs if isNotLoggedIn() is
        // true with a non-empty getUserId(), or if canProcessWithoutUser() is true.
        val canProcess = !cancelAll && (isNotLoggedIn() && com.dorderio.app.utilities.getUserId().isNotEmpty() || canProcessWithoutUser())

        if (canProcess && !kill) {
            when {
                // A registered service with an active foreground is already working, so the new
                // intent waits in the queue.
                isForegroundActive() && registered && intent != null -> {
                    beginProcessing(hideIntent = false)
                    enqueueIntent(intent)
                }
                // A new intent arrived while others are queued: the oldest queued one goes first
                isForegroundActive() && intent != null &&
                            !intent.getBooleanExtra("NotificationService:Internal:FROM_QUEUE_PENDING_INTENT", false) &&
                            intentQueue.isNotEmpty() -> {
                    registered = true
                    handlingIntent = false
                    beginProcessing(hideIntent = false)
                    enqueueIntent(intent)
                    processIntent(intentQueue.remove())
                }
                // Nothing is running, so the intent is processed at once and the service becomes
                // registered.
                intent != null -> {
                    registered = true
                    handlingIntent = false
                    beginProcessing(hideIntent = false)
                    processIntent(intent)
                }
                else ->
                    onAppKilled()
            }
        } else {
            // Local copy, so the checks below see the value from before anything in this branch
            // clears the field.
            val currentNotificationId = currentNotificationId

            // A numeric cancel matches only the tracked notification; a Boolean cancel always
            // counts as current. Example: cancel id 5 while 7 is tracked gives false.
            val isForCurrentNotification =
                if (cancelIntentId != 0)
                    currentNotificationId?.let { cancelIntentId == it } == true
                else
                    kill

            // A cancel aimed at another notification: the placeholder is hidden only if the
            // service is idle or has nothing tracked.
            if (canProcess && !isForCurrentNotification) {
                if (!registered || !isForegroundActive() || currentNotificationId == null) {
                    hideNotification(toString(), true)
                    this.currentNotificationId = null
                }
            } else {
                // Cancelling current work or everything: show a placeholder, then mark the pending
                // cancellation so isCancelled reports true to the running work.
                showProgress(cancelIntentId.takeIf { it != 0 }?.toString() ?: toString(), ThemeUtils.getString(R.string.loading), indeterminate = true, canBeEmpty = true)

                handlingIntent = true
                // When processing is allowed, the tracked id becomes the pending one. When it is
                // not, the queue is dropped and null makes every URI count as cancelled.
                pendingNotificationId = if (canProcess) {
                    if (currentNotificationId != null && cancelIntentId == currentNotificationId)
                        cancelIntentId
                    else
                        currentNotificationId
                } else {
                    intentQueue.clear()
                    null
                }

                if (ongoing) {
                    onNotificationReady()
                }

                // Moves on to the next queued intent, or tears the service down if none is left.
                processNextIntent()
            }

            // Cancels the targeted id, or else the tracked one; null and 0 are skipped.
            val idToCancel = if (cancelIntentId != 0) cancelIntentId else currentNotificationId
            if (idToCancel != null && idToCancel != 0)
                Logger2.notificationManager(this).cancel(idToCancel)
        }

        // Uses super's restart mode, which for Service is START_STICKY, unless the subclass turns
        // restart off.
        super.onStartCommand(intent, flags, startId).let { if (shouldRestartOnKill()) it else START_NOT_STICKY }
    }

    /**
     * Whether the system should restart the service (with a null intent, see onAppKilled) after
     * killing the app.
     */
    open fun shouldRestartOnKill() = true

    /**
     * Records the id and ongoing flag, then tries to post through startForeground. If that throws,
     * the error is reported and the notification is posted with notify, unless tryExemptingToUse
     * is set, in which case nothing is posted.
     */
    fun showNotification(
        uri: String,
        builder: NotificationCompat.Builder,
        stopForeground: Boolean = false,
        ongoing: Boolean = false,
        tryExemptingToUse: Boolean = false
    ) {
        synchronized(this) {
            val id = getId(uri)

            currentNotificationId = id
            this@NotificationService.ongoing = ongoing

            // Post the notification directly unless it was shown through startForeground
            val showInMeantime = !isForegroundEnabled() || try {
                startForeground(id, builder.build())
                false
            } catch (ignored: Throwable) {
                Logger2.report(ignored)
                !tryExemptingToUse
            }

            if (showInMeantime)
                Logger2.notificationManager(this).notify(id, builder.build())

            // stopForeground(false) detaches the notification but leaves it visible; its id is
            // recorded in servicesToKillByNotificationId under this class name.
            if (stopForeground) {
                if (isForegroundEnabled()) {
                    try {
                        Logger2.debug("Service $this stopForeground(false)")
                        servicesToKillByNotificationId[id] = javaClass.name
                        @Suppress("DEPRECATION")
                        stopForeground(false)

                        // Repeat shortly after, unless the service got registered again in the meantime
                        runDelayed(100L) {
                            if (!this@NotificationService.registered)
                                try {
                                    @Suppress("DEPRECATION")
                                    stopForeground(false)
                                } catch (ignored: Throwable) {
                                    Logger2.log(ignored, Log.ERROR)
                                }
                        }
                    } catch (ignored: Throwable) {
                        Logger2.log(ignored, Log.ERROR)
                    }
                }

                // Clearing registered removes the class name from runningServices through
                // the property setter.
                registered = false
            }
        }
    }

    /**
     * Processes the queue head under the lock, or clears tracking and removes the foreground
     * notification with stopForeground(true) when the queue is empty.
     */
    fun processNextIntent() {
        synchronized(this) {
            if (!intentQueue.isEmpty()) {
                registered = true

                Logger2.debug("Service $this will process queued intent")
                processIntent(intentQueue.remove())
            } else {
                currentNotificationId = null
                ongoing = false

                if (isForegroundEnabled()) {
                    try {
                        Logger2.debug("Service $this stopForeground(true)")
                        @Suppress("DEPRECATION")
                        stopForeground(true)
                    } catch (ignored: Throwable) {
                        Logger2.log(ignored, Log.ERROR)
                    }
                }

                // Foreground services are only stopped here below Android O
                if (!isForegroundEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    // Below O, or with foreground disabled, the service ends itself here.
                    stopSelf()

                // Cleared last, so the class name leaves runningServices only after teardown.
                registered = false
            }
        }
    }

    open fun isForegroundEnabled() = foregroundEnabled

    /**
     * Hook: subclasses can separate "foreground is active" and "foreground is allowed" from
     * "foreground is enabled".
     */
    open fun isForegroundActive() = isForegroundEnabled()

    abstract fun processIntent(intent: Intent)

    open fun enqueueIntent(intent: Intent) {
        intentQueue.offer(intent)
    }

    open fun isForegroundAllowed() = isForegroundEnabled()

    /**
     * Called on cancellation while an ongoing notification is shown.
     */
    open fun onNotificationReady() { }

    /**
     * Example: handlingIntent true and pendingNotificationId 7 gives true only for a URI whose
     * getId is 7. Calling getId also caches the URI's id.
     */
    fun isPendingUri(uri: String) =
            handlingIntent && (pendingNotificationId == null || pendingNotificationId == getId(uri))

    /**
     * A request counts as cancelled once its URI is pending cancellation.
     */
    open fun isCancelled(uri: String) = isPendingUri(uri)

    /**
     * The notification is ongoing and not auto-cancelled exactly when foreground is enabled; with
     * foreground disabled it is the reverse.
     */
    fun createNotificationBuilder(): NotificationCompat.Builder {
        createNotificationChannel("2.info", ThemeUtils.getString(R.string.system))

        return NotificationCompat.Builder(this, "2.info")
                .setSmallIcon(uploadIcon)
                .setColor(ThemeUtils.getDefaultAccentColor(this))
                .setAutoCancel(!isForegroundEnabled())
                .setOngoing(isForegroundEnabled())
    }

    open fun getProcessingText() = ThemeUtils.getString(R.string.processing)

    fun beginProcessing(hideIntent: Boolean) {
        // Runs only on creation or when nothing is tracked. After the placeholder is posted, the
        // tracked id is reset so the next real notification takes over.
        if (hideIntent || currentNotificationId == null) {
            showProgress(toString(), ThemeUtils.getString(R.string.loading), indeterminate = true, canBeEmpty = true)
            currentNotificationId = null
            if (!isForegroundAllowed()) {
                synchronized(this) {
                    // If foreground is not allowed, the placeholder is hidden at once.
                    // hideNotification can reach processNextIntent, which clears registered, so
                    // registered is set again afterwards for a new intent.
                    hideNotification(toString(), true)
                    currentNotificationId = null
                    if (!hideIntent)
                        registered = true
                }
            }
        }
    }

    open fun onAppKilled() {
        Logger2.warn("Service $this was destroyed due to whole app being killed")

        // processNextIntent then either resumes a queued intent or tears the service down.
        showProgress(toString(), ThemeUtils.getString(R.string.loading), indeterminate = true, canBeEmpty = true)
        processNextIntent()
    }

    /**
     * @return [notificationBuilder]
     */
    open fun showProgress(
        uri: String,
        text: String,
        progress: Int = 100,
        indeterminate: Boolean = false,
        canBeEmpty: Boolean = false,
        notificationBuilder: NotificationCompat.Builder = createNotificationBuilder()
    ): NotificationCompat.Builder {
        // The maximum is fixed at 100, so progress is read as a percentage. With foreground
        // disabled and canBeEmpty true nothing is posted, and only the configured builder is
        // returned.
        val processingText = getProcessingText()
        notificationBuilder
                .setProgress(100, progress, indeterminate)
                .setContentText(text)
                .setNotificationHeading(processingText)

        if (isForegroundEnabled() || !canBeEmpty) {
            showNotification(uri, notificationBuilder, stopForeground = false, ongoing = !canBeEmpty, tryExemptingToUse = canBeEmpty)
            Logger2.debug("Displayed progress notification for ${uri.toLoggableUrl()}, text $processingText -- $text, for service $this")
        }

        return notificationBuilder
    }

    /**
     * Progress as file services report it: [fixProgress] shows a bar without a known position.
     */
    open fun showProgressNotification(
        uri: String,
        text: String,
        progressMax: Int,
        fixProgress: Boolean,
        isFirstAttempt: Boolean,
        notificationBuilder: NotificationCompat.Builder
    ): NotificationCompat.Builder =
        showProgress(uri, text, progressMax, indeterminate = fixProgress, notificationBuilder = notificationBuilder)

    /**
     * A failure with an optional [extra] hint: the hint becomes the text under the failure message.
     */
    fun showFailureNotification(
        retryIntent: Intent?,
        uri: String,
        failureMessage: String,
        extra: String?,
        viewInstructionsIntent: PendingIntent?,
        forReply: Boolean,
        onBuild: ((NotificationCompat.Builder) -> Unit)?
    ) = showFailure(
        retryIntent,
        uri,
        extra ?: failureMessage,
        if (extra != null) failureMessage else null,
        viewInstructionsIntent,
        forReply,
        onBuild
    )

    /**
     * A success with an optional [extra] line; [keepSharing] leaves queued intents for later.
     */
    fun showSuccessNotification(
        uri: String,
        successMessage: String,
        extra: String?,
        viewInstructionsIntent: PendingIntent?,
        keepSharing: Boolean,
        onBuild: ((NotificationCompat.Builder) -> Unit)?
    ) = showSuccess(
        uri,
        extra ?: successMessage,
        if (extra != null) successMessage else null,
        viewInstructionsIntent,
        keepSharing,
        onBuild
    )

    /**
     * Posts a dismissible done notification. Its content intent defaults to cancelling the
     * notification, and its delete intent cancels all.
     */
    fun showSuccess(
        uri: String,
        text: String,
        heading: String?,
        pendingIntent: PendingIntent?,
        dontProcessNextIntent: Boolean,
        onBuild: ((NotificationCompat.Builder) -> Unit)?
    ) {
        createNotificationChannel("2.info", ThemeUtils.getString(R.string.system))

        NotificationCompat.Builder(this, "2.info")
                .setSmallIcon(doneIcon)
                .setColor(ThemeUtils.getDefaultAccentColor(this))
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentText(text)
                .setContentIntent(pendingIntent ?: createCancelNotificationIntent())
                .setDeleteIntent(createCancelAllIntent())
                .apply {
                    // Without a heading, the app title is set explicitly only below Nougat.
                    if (heading != null)
                        setNotificationHeading(heading)
                    else if (!ThemeUtils.isAndroidNougatOrLater())
                        setContentTitle(AppInfo.title())
                }
                .apply { onBuild?.invoke(this) }
                .also { if (!dontProcessNextIntent) addNextAction(it) }
                .also {
                    // The next intent is taken under the lock. Foreground is released only when
                    // none is waiting, so the service stays in the foreground until the next
                    // intent is handed on. dontProcessNextIntent skips both the poll and the Next
                    // action.
                    val nextIntent = if (dontProcessNextIntent) null else synchronized(this) { intentQueue.poll() }
                    showNotification(uri, it, stopForeground = nextIntent == null)
                    Logger2.debug("Displayed success notification for ${uri.toLoggableUrl()}, text $text, for service $this")

                    if (nextIntent is Intent) {
                        synchronized(this) {
                            processIntent(nextIntent)
                        }
                    }
                }
    }

    fun showFailure(
        intent: Intent? = null,
        uri: String,
        text: String,
        heading: String? = null,
        pendingIntent: PendingIntent? = null,
        forReply: Boolean = false,
        onBuild: ((NotificationCompat.Builder) -> Unit)? = null
    ) {
        // The tap target is the given PendingIntent if there is one; otherwise the retry intent
        // wrapped with the URI's id; otherwise the cancel-notification intent.
        var cancelIntent: PendingIntent? = pendingIntent ?: intent?.let { createPendingIntent(it, uri) } ?: createCancelNotificationIntent()

        // Reply failures use their own channel and maximum priority; other failures get high
        // priority.
        val channel = if (forReply) "5.priority" else "4.error"
        createNotificationChannel(channel, ThemeUtils.getString(R.string.error))
        NotificationCompat.Builder(this, channel)
                .setSmallIcon(warningIcon)
                .setColor(ThemeUtils.getDefaultAccentColor(this))
                .setAutoCancel(pendingIntent != null)
                .setOngoing(false)
                .setContentText(text)
                .setContentIntent(cancelIntent)
                .setDeleteIntent(createCancelAllIntent())
                .also { it.setPriority(if (forReply) NotificationCompat.PRIORITY_MAX else NotificationCompat.PRIORITY_HIGH) }
                .apply {
                    when {
                        // Being offline takes precedence over any given heading.
                        !Connectivity.isOnline(this@NotificationService) -> setNotificationHeading(ThemeUtils.getString(R.string.please_check_your_connection))
                        heading != null -> setNotificationHeading(heading)
                        !ThemeUtils.isAndroidNougatOrLater() -> setContentTitle(AppInfo.title())
                    }

                    // When both a retry intent and a PendingIntent are given, tapping opens the
                    // PendingIntent, while the Retry action gets a separate pending intent for the
                    // retry.
                    intent?.run {
                        if (pendingIntent != null)
                            cancelIntent = createPendingIntent(this, uri)
                        addActionRes(R.drawable.ic_refresh_24dp, R.string.retry, cancelIntent!!)
                    }
                }
                .apply { onBuild?.invoke(this) }
                .also { addNextAction(it) }
                .also {
                    // Failures do not process the next intent themselves; the queue head is
                    // offered only through the Next action. Reply failures keep the foreground.
                    showNotification(uri, it, stopForeground = !forReply)
                    Logger2.debug("Displayed failure notification for ${uri.toLoggableUrl()}, text $heading -- $text, for service $this")
                }
    }

    fun hideNotification(
        uri: String,
        stopForeground: Boolean
    ) {
        Logger2.debug("Hide notification for service $this, stopForeground $stopForeground")

        val sourceId = currentNotificationId
        // With nothing tracked and foreground enabled, the target is the toString() placeholder
        // rather than the URI.
        val currentId = getId(if (sourceId == null && isForegroundEnabled()) toString() else uri)

        if (stopForeground) {
            // Posts a placeholder, clears tracking if it matched the target, and advances the
            // queue before the target is cancelled, so any newly posted notification with a
            // different id survives.
            showProgress(sourceId?.let { uri } ?: toString(), ThemeUtils.getString(R.string.loading), indeterminate = true, canBeEmpty = true)
            if (sourceId != null && currentId == sourceId) {
                currentNotificationId = null
                ongoing = false
            }
            processNextIntent()
        }

        Logger2.notificationManager(this).cancel(currentId)
    }

    fun addNextAction(builder: NotificationCompat.Builder) {
        // Marking the queued intent itself with the FROM_QUEUE extra keeps onStartCommand from
        // treating its return as a new arrival that jumps the queue. The request code is the
        // intent's hash code.
        intentQueue.peek()?.let { nextIntent ->
            builder.addActionRes(
                R.drawable.ic_send_24dp,
                R.string.next,
                getServicePendingIntent(
                    this,
                    nextIntent.hashCode(),
                    nextIntent.putExtra("NotificationService:Internal:FROM_QUEUE_PENDING_INTENT", true),
                    isForegroundEnabled()
                )
            )
        }
    }

    /**
     * The URI's id is the request code, so repeated retries for one URI reuse one pending-intent
     * slot.
     */
    fun createPendingIntent(intent: Intent, uri: String) =
        getServicePendingIntent(this, getId(uri), intent, isForegroundEnabled())

    /**
     * Random request codes keep each pending intent distinct. With foreground disabled this
     * returns null, and builders then get no delete intent.
     */
    fun createCancelAllIntent(): PendingIntent? =
        if (isForegroundEnabled())
            getServicePendingIntent(
                this,
                UUID.randomUUID().hashCode(),
                Intent(this, javaClass).putExtra("NotificationService:Internal:CANCEL_ALL", true),
                isForegroundEnabled()
            )
        else
            null

    /**
     * Sends the Boolean form of the cancel extra, which onStartCommand reads as a cancel of the
     * current notification.
     */
    fun createCancelNotificationIntent(): PendingIntent? =
        if (isForegroundEnabled())
            getServicePendingIntent(
                this,
                UUID.randomUUID().hashCode(),
                Intent(this, javaClass).putExtra("NotificationService:Internal:CANCEL_NOTIFICATION", true),
                isForegroundEnabled()
            )
        else
            null
}
