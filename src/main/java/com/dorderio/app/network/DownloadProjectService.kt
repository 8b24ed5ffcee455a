/*
 * Renders a project on the server, waits for the file link to become ready, and then shares,
 * exports or notifies about the result. processIntent posts the page selection and render options
 * as a form to submitorder/downloadfromeditor, and pingDownload polls the returned URL and picks
 * the next step. Companion fields carry pending-share state between intents, so a single-page
 * design download can be started early and finished, delayed or cancelled by a later intent.
 * enqueueIntent and the Wattpad share branch both lock on the companion object while they touch
 * that state, and while a share is pending the notification overrides swallow their normal
 * notifications.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dorderio.app.RedirectActivity
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Margins
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.handleRestrictedPdfDownload
import com.dorderio.app.utilities.isAnnualSubscriber
import com.dorderio.app.utilities.isFreeUser
import com.dorderio.app.utilities.isProUnlocked
import com.dorderio.app.utilities.normalizeUrl
import com.dorderio.app.utilities.openPackageShare
import com.dorderio.app.utilities.pingForLinkThatIsGenerating
import com.dorderio.app.utilities.toPx
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.startServiceSafely
import com.dorderio.core.util.toJson
import com.dorderio.core.util.toJsonString
import com.google.gson.reflect.TypeToken
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.intentFor
import com.dorderio.app.utilities.prefs
import com.dorderio.core.util.putJson
import helpers.readBoolean
import okhttp3.FormBody
import app.model.DesignPage
import app.model.PrintOrder
import app.model.UploadNotification
import org.json.JSONArray
import app.billing2.Defaults
import java.net.HttpURLConnection
import java.util.UUID

/**
 * Downloads a rendered [Project] and then shares it, hands it on for export or notifies about the result.
 */
class DownloadProjectService : FileDownloadService(0) {
    companion object {
        /**
         * Encoded id of the project whose delayed share is pending; set only when a request asks
         * for delayed sharing and cleared by takePendingUri.
         */
        var pendingProjectId: String? = null
        /**
         * Design id of the first requested page of the pending delayed share; enqueueIntent
         * matches it against a later single-page request.
         */
        var pendingDesignId: Long? = null
        /**
         * Notification URI recorded by buildNotification while a share is pending; a matching
         * later intent takes it to resume, delay or cancel that download.
         */
        var pendingUri: String? = null
        /**
         * Also decides isForegroundAllowed, so a delayed download does not run in the foreground.
         */
        var delaySharing = false
        /**
         * Set when a Wattpad download finishes while its own URI is still pending, instead of
         * opening the share; reset at the start of each new render request.
         */
        var readyUrl: String? = null

        /**
         * Cleared when the project being downloaded is deleted, so the running download stops.
         */
        @Volatile
        var keepRunning = true

        /**
         * Cleared when the paywall was opened from the download's notification, so the finished
         * download does not notify again.
         */
        var notifyOnComplete = true

        /**
         * Resets all three shared flags so that state left by an earlier download cannot suppress
         * or stop this one.
         */
        fun createDownloadIntent(
            context: Context,
            project: Project,
            format: Format,
            quality: String,
            transparent: Boolean,
            pages: IntArray
        ): Intent {
            delaySharing = false
            keepRunning = true
            notifyOnComplete = true

            // The format goes in as its ordinal and processIntent reads it back through
            // Format.values(), so reordering Format changes what old intents decode to.
            return context.intentFor<DownloadProjectService>(
                "project" to project.toJsonString(),
                "format" to format.ordinal,
                "quality" to quality,
                "transparent" to transparent,
                "pages" to pages
            )
        }

        fun createShareIntent(
            intent: Intent,
            packageName: String,
            customAction: String?,
            delaySharing: Boolean
        ): Intent {
            // Writes the companion flag at once as well as the extra, so isForegroundAllowed
            // reflects the request before the intent is processed.
            this.delaySharing = delaySharing
            intent.putExtra("share_to_package", packageName)
                .putExtra("delay_sharing", delaySharing)

            if (customAction != null) {
                intent.putExtra("custom_intent_action", customAction)
            }

            // Only Wattpad targets get an explicit size; processIntent falls back to the first
            // page's own size when these extras are missing.
            getPageSizeFor(packageName)?.let {
                intent.putExtra("width", toPx(it.unit, it.width)).putExtra("height", toPx(it.unit, it.height))
            }

            return intent
        }

        /**
         * For either Wattpad package, uses the first cached format whose key contains the Wattpad
         * enum name and that has a unit; with no match it falls back to 512 by 800 px with version
         * 0.
         */
        fun getPageSizeFor(packageName: String): PageSizeInfo? =
            if (
                packageName == App.WATTPAD.packageName ||
                packageName == App.WATTPAD_BETA.packageName
            ) {
                Cache.formatsFlattened.find {
                    it.key.contains(App.WATTPAD.enumName) && it.unit != null
                }.let {
                    PageSizeInfo(it?.width ?: 512f, it?.height ?: 800f, it?.unit ?: "px", it?.id ?: 0L)
                }
            } else {
                null
            }

        fun createShareIntentForApp(
            intent: Intent,
            app: App,
            customAction: String? = null,
            justShowProgress: Boolean = false
        ) = createShareIntent(intent, app.packageName, customAction, justShowProgress)

        /**
         * Bleed type is "auto" only when autoBleed is true and no bleed is given; passing bleed =
         * Margins(...) yields "manual" even with autoBleed left true.
         */
        fun Intent.putBleedExtras(
            bleed: Margins? = null,
            slug: Margins? = null,
            autoBleed: Boolean = true
        ): Intent = putExtra("bleed_type", if (autoBleed && bleed == null) "auto" else "manual")
            .putExtra("bleed", bleed)
            .putExtra("slug", slug)
    }

    /**
     * Print PDF downloads report progress and failure through their own events; all other
     * downloads use the base events.
     */
    override val cancelEvent: String? get() = if (printPdf) "cmdPrintPdfDownloadFail" else super.cancelEvent
    override val progressEvent: String? get() = if (printPdf) "cmdPrintPdfDownloadProgress" else super.progressEvent
    /**
     * Joins the preparing text with a share hint, nothing for an allowed print PDF, or a
     * check-notifications hint, and adds a several-minutes line once there are 10 or more pages.
     */
    override val statusText: String get() =
        "${getString(R.string.preparing_file)} ${if (shareRequested) getString(R.string.a_sharing_window_will_appear_soon) else if (isPdfDownloadAllowed()) "" else getString(R.string.check_your_notifications_for_requested_download)}${ if (pageCount < 10) "" else '\n' + getString(R.string.this_will_take_several_minutes) }"
    /**
     * Print PDF downloads store nothing under the base preferences key.
     */
    override val prefsKey get() = if (printPdf) null else super.prefsKey

    override fun notifySucceeded(
        uri: String,
        text: String,
        title: String?,
        action: FileAction?,
        intent: PendingIntent?,
        isWatermarked: Boolean,
        showBadge: Boolean,
        configure: ((NotificationCompat.Builder) -> Unit)?
    ) {
        // A success notification is shown only when no share is pending and the paywall was not
        // opened from this download; otherwise the notification for the URI is removed.
        if (notifyOnComplete && pendingProjectId == null && pendingDesignId == null && pendingUri == null)
            super.notifySucceeded(uri, text, title, action, intent, isWatermarked, showBadge, configure)
        else
            hideNotification(uri, true)
    }

    override fun buildNotification(
        uri: String,
        text: String,
        progress: Int,
        showProgress: Boolean,
        isIndeterminate: Boolean,
        isOngoing: Boolean,
        showTimestampOnStartMillis: Boolean,
        showCancelAction: Boolean,
        notificationBuilder: NotificationCompat.Builder
    ): NotificationCompat.Builder {
        // While a share is pending, the first URI that isPendingUri does not accept is recorded as
        // pendingUri and no notification is built for it; the given builder is returned unchanged.
        if ((pendingProjectId != null || pendingDesignId != null || pendingUri != null) && !isPendingUri(uri)) {
            if (!isPendingUri(uri)) {
                pendingUri = uri
            } else {
                hideNotification(uri, true)
            }
        } else {
            super.buildNotification(
                uri,
                text,
                progress,
                showProgress,
                isIndeterminate,
                isOngoing,
                showTimestampOnStartMillis,
                showCancelAction,
                notificationBuilder
            )
        }

        return notificationBuilder
    }

    override fun notifyFailure(
        intent: Intent?,
        uri: String,
        text: String,
        title: String?,
        action: FileAction?,
        contentIntent: PendingIntent?,
        configure: ((NotificationCompat.Builder) -> Unit)?
    ) {
        // While a share is pending, a failure clears the pending state and hides the notification
        // instead of reporting an error.
        if (pendingProjectId == null && pendingDesignId == null && pendingUri == null)
            super.notifyFailure(intent, uri, text, title, action, contentIntent, configure)
        else {
            takePendingUri(obtainDesignId = false)
            hideNotification(uri, true)
        }
    }

    /**
     * Clears the pending share state and returns the pending URI, unless [obtainDesignId] is true, in which case the
     * URI is discarded and the service's own notification is released.
     */
    fun takePendingUri(obtainDesignId: Boolean): String? {
        // The URI is read before the fields are cleared because it is returned or marked as
        // cancelled afterwards.
        val takenUri = pendingUri
        val uri = if (obtainDesignId) null else takenUri
        pendingProjectId = null
        pendingDesignId = null
        pendingUri = null
        // Cancelling a delayed share: the taken URI goes into pendingRequests so the next
        // isCancelled check on it returns true and stops the running poll, and the service's own
        // notification is dropped.
        if (obtainDesignId) {
            handlingIntent = true
            pendingNotificationId = null
            takenUri?.let(pendingRequests::add)
            hideNotification(toString(), true)
            currentNotificationId = null
        }

        return uri
    }

    /**
     * Number of requested pages; 10 or more switches the status texts to the long-wait wording.
     */
    var pageCount = 0
    var printPdf = false
    var shareRequested = false
    var projectRestricted = false

    /**
     * Holds only for print PDF downloads, and then for Pro users or for restricted projects of
     * annual subscribers who are not free users.
     */
    fun isPdfDownloadAllowed() = printPdf && (isProUnlocked() || projectRestricted && isAnnualSubscriber() && !isFreeUser())

    override fun enqueueIntent(intent: Intent) {
        // Locks on the companion, the same lock the Wattpad share branch of pingDownload takes, so
        // pending-share fields are read and replaced together.
        synchronized(Companion) {
            val project: Project? = intent.extras?.getFromBundle("project", object : TypeToken<Project>() {})
            val pages = intent.getIntArrayExtra("pages")

            when {
                project == null -> {
                    Logger2.caught(Exception("No project set for download"))
                    hideNotification(intent.toString(), true)
                }
                pages == null || pages.isEmpty() -> {
                    Logger2.caught(Exception("No pages set for download"))
                    hideNotification(intent.toString(), true)
                }
                // A single page of the design that is already waiting to be shared
                pages.size == 1 && pendingProjectId == project.encodedId -> {
                    // Handles the intent here instead of queuing it only when the pending design
                    // is this page and a URI is waiting; any mismatch falls through to the normal
                    // queue.
                    val designId = pendingDesignId
                    val pageId = project.pages[pages.single()].designId
                    if (designId != null && designId == pageId && pendingUri != null) {
                        when {
                            intent.getBooleanExtra("cancel_delayed_sharing", false) -> {
                                // Stops the delayed download that is already running rather than
                                // starting a new one.
                                takePendingUri(obtainDesignId = true)
                            }
                            intent.getBooleanExtra("delay_sharing", false) -> {
                                // Keeps the pending download delayed and marks the intent as
                                // handled without queuing work.
                                delaySharing = true
                                handlingIntent = false
                            }
                            else -> {
                                shareRequested = true
                                pageCount = pages.size
                                // takePendingUri clears the pending fields first, so the
                                // buildNotification call below passes the pending check and shows
                                // the download normally.
                                val uri = takePendingUri(obtainDesignId = false)!!
                                buildNotification(
                                    uri,
                                    project.title,
                                    showProgress = true,
                                    showTimestampOnStartMillis = true
                                )
                            }
                        }
                    } else {
                        super.enqueueIntent(intent)
                    }
                }
                else -> {
                    super.enqueueIntent(intent)
                }
            }
        }
    }

    override fun processIntent(intent: Intent) {
        val project: Project? = intent.extras?.getFromBundle("project", object : TypeToken<Project>() {})
        // An intent without a format gives index -1 here, so every processed intent must carry the
        // ordinal written by createDownloadIntent.
        val format = Format.values()[intent.getIntExtra("format", -1)]
        val quality = intent.getStringExtra("quality")!!
        val transparent = intent.getBooleanExtra("transparent", false)
        val zip = intent.getBooleanExtra("zip", false)
        val shrink = intent.getBooleanExtra("shrink", false)
        val split = intent.getBooleanExtra("split", false)
        val pages = intent.getIntArrayExtra("pages")
        val widthPx = intent.getIntExtra("width", 0)
        val heightPx = intent.getIntExtra("height", 0)
        val bleedType = intent.getStringExtra("bleed_type")
        val bleed = intent.getSerializableExtra("bleed") as? Margins
        val slug = intent.getSerializableExtra("slug") as? Margins
        val printOrder: PrintOrder? =
            intent.extras?.getFromBundle("print_order", object : TypeToken<PrintOrder>() {})
        val shareToPackage = intent.getStringExtra("share_to_package")
        val customAction = intent.getStringExtra("custom_intent_action")
        val delaySharing = intent.getBooleanExtra("delay_sharing", false)
        // True for unzipped JPG or PNG requests of more than one page; for example three PNG pages
        // without zip are still sent with is_zip set to y.
        val isMultiImageDownload = !zip && (pages?.size ?: 0) > 1 &&
            (format == Format.JPG || format == Format.PNG)

        // A print order reuses its order id; otherwise the id joins every option that changes the
        // output, so identical requests map to the same id and preference key.
        val requestId = when {
            printOrder?.orderId != null -> printOrder.orderId
            project != null ->
                "${project.id}$format$quality$transparent${pages?.joinToString()}$shrink$split${bleedType?.let { "$it$bleed$slug" }}"
            else -> toString()
        }

        // Sorting happens after the request id is built, so the id keeps the caller's page order
        // while the server request and the range check below use ascending order.
        if (pages != null && pages.size > 1)
            pages.sort()

        // The companion flag is overwritten with this intent's value so isForegroundAllowed
        // follows the request being processed.
        DownloadProjectService.delaySharing = delaySharing
        shareRequested = shareToPackage != null
        printPdf = printOrder != null
        projectRestricted = project != null && project.isRestricted
        pageCount = pages?.size ?: 0

        // A delayed multi-page image download waits for the intent to come back to be finished
        if (!delaySharing || format.downloadFormat == "pdf" || (pages?.size ?: 0) == 1) {
            // A retried intent carries argUrlString and goes straight back to polling; only a
            // fresh intent stores share data and asks the server to render.
            when {
                intent.getBooleanExtra("cancel_delayed_sharing", false) ->
                    takePendingUri(obtainDesignId = true)
                project == null -> {
                    Logger2.caught(Exception("No project set for download"))
                    hideNotification(requestId, true)
                }
                pages == null || pages.isEmpty() -> {
                    Logger2.caught(Exception("No pages set for download"))
                    hideNotification(requestId, true)
                }
                intent.hasExtra("argUrlString") ->
                    pingDownload(
                        intent,
                        project,
                        format,
                        zip,
                        shrink,
                        split,
                        pages,
                        intent.getStringExtra("argUrlString")!!,
                        shareToPackage,
                        delaySharing,
                        printOrder,
                        intent.getStringExtra("item")!!,
                        true
                    )
                else -> {
                    // Stores what to do after the download under a key made from the request id.
                    userPrefs().putJson(
                        "prefsKeyShareAfterDownload_$requestId",
                        OnDownload(
                            project,
                            pages.toList(),
                            shareToPackage,
                            format,
                            zip,
                            isMultiImageDownload,
                            printOrder,
                            customAction
                        ),
                        null
                    )

                    val page = project.pages[pages.first()]

                    // Only a delayed share records the project and first page, which later
                    // single-page intents compare against in enqueueIntent.
                    pendingProjectId = if (delaySharing) project.encodedId else null
                    pendingDesignId = if (delaySharing) page.designId else null
                    readyUrl = null

                    // A width or height of zero or less from the intent means no target size, so
                    // the first page's size converted by toPx is used instead.
                    val width = if (widthPx <= 0) toPx(page.unit, page.width.toFloat()) else widthPx
                    val height = if (heightPx <= 0) toPx(page.unit, page.height.toFloat()) else heightPx

                    val params = FormBody.Builder()
                    params.add("book_id", project.encodedId)
                    params.add("forced_transparency", if (transparent) "y" else "n")
                    params.add("bleed", if (bleedType != null) "y" else "n")
                    // CMYK colour and outlined fonts are requested only for print orders.
                    params.add("cmyk", if (printPdf) "y" else "n")
                    params.add("outline_fonts", if (printPdf) "y" else "n")
                    params.add("is_zip", if (zip || isMultiImageDownload) "y" else "n")
                    params.add("format", format.downloadFormat)
                    params.add("quality", quality)
                    params.add("width", width.toString())
                    params.add("height", height.toString())
                    params.add("initial[unit]", page.unit)
                    params.add(
                        "has_library",
                        if (readBoolean(prefs(null), "prefsKeyLibraryUnlocked")) "y" else "n"
                    )
                    // Indexes outside the project's pages are dropped, so design_ids can be
                    // shorter than the page list.
                    val designIds = pages.map { project.pages.getOrNull(it)?.designId }.filterNotNull()
                    params.add("design_ids", toJson(object : TypeToken<List<Long>>() {}, designIds))
                    // Contiguous selections are sent as a one-based range: pages [2,3,4] give size
                    // 3 = 4 - 2 + 1, so start_page 3 and end_page 5; pages [1,4] give 2 ≠ 4 and
                    // are sent as the list [2,5].
                    if (pages.size == pages.last() - pages.first() + 1) {
                        params.add("start_page", (pages.first() + 1).toString())
                        params.add("end_page", (pages.last() + 1).toString())
                    } else {
                        params.add("pages", toJson(object : TypeToken<List<Int>>() {}, pages.map { it + 1 }))
                    }
                    if (bleedType != null) {
                        params.add("bleed_type", bleedType)
                    }
                    if (bleed != null) {
                        params.add("bleed_amount", bleed.toString())
                        params.add("bleed_unit", bleed.unit)
                    }
                    if (slug != null) {
                        params.add("slug_amount", slug.toString())
                        params.add("slug_unit", slug.unit)
                    }

                    buildNotification(requestId, project.title, showProgress = true, showTimestampOnStartMillis = true)

                    // The response callback checks isCancelled first, so a request cancelled while
                    // the server renders produces neither a poll nor a notification.
                    FirestarterK<JSONArray>(this, "submitorder/downloadfromeditor", params.build()) { response ->
                        val jaUrls = response.result
                        if (!isCancelled(requestId)) {
                            if (jaUrls != null && jaUrls.length() > 0) {
                                // Only the first URL of the returned array is used.
                                val url = jaUrls.getString(0).normalizeUrl()
                                // The copied intent carries the URL and request id, so a retry
                                // from the failure notification re-enters processIntent through
                                // the argUrlString branch and skips the render request.
                                val nextIntent = Intent(intent).putExtra("argUrlString", url).putExtra("item", requestId)
                                pingDownload(
                                    nextIntent,
                                    project,
                                    format,
                                    zip,
                                    shrink,
                                    split,
                                    pages,
                                    url,
                                    shareToPackage,
                                    delaySharing,
                                    printOrder,
                                    requestId,
                                    false
                                )
                                hideNotification(requestId, false)
                            } else if (project.isRestricted && format.downloadFormat == Format.PDF.downloadFormat &&
                                response.statusCode == HttpURLConnection.HTTP_FORBIDDEN && !isFreeUser() &&
                                printOrder == null
                            ) {
                                // A 403 for a restricted project's PDF from a user who is not
                                // free, outside a print order, becomes an upgrade notification
                                // that opens UpgradeActivity.
                                notifyFailure(
                                    null,
                                    requestId,
                                    getString(R.string.upgrade_your_pdf_editor_for_unlimited_imports_and_downloads),
                                    action = FileAction.UPGRADE,
                                    contentIntent = PendingIntent.getActivity(
                                        this, NotificationService.getId(requestId),
                                        intentFor<UpgradeActivity>(
                                            "argReason" to "Download PDF",
                                            "item" to NotificationService.getId(requestId)
                                        ), pendingIntentFlags()
                                    )
                                )
                            } else {
                                notifyFailure(
                                    intent,
                                    requestId,
                                    getString(if (isPdfDownloadAllowed()) R.string.failed_to_process_s else R.string.failed_to_download_s, project.title)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing from pendingRequests makes a cancellation mark count once; a stopped keepRunning
     * flag cancels every request.
     */
    override fun isCancelled(uri: String): Boolean = !keepRunning || pendingRequests.remove(uri) || super.isCancelled(uri)

    /**
     * Delayed shares are kept out of the foreground.
     */
    override fun isForegroundAllowed() = !delaySharing

    override fun getProcessingText() =
        if (pageCount < 10) super.getProcessingText() else getString(R.string.this_will_take_several_minutes)

    fun pingDownload(
        retryIntent: Intent,
        project: Project,
        format: Format,
        zip: Boolean,
        shrink: Boolean,
        split: Boolean,
        pages: IntArray,
        url: String,
        shareToPackage: String?,
        delaySharing: Boolean,
        printOrder: PrintOrder?,
        requestId: String,
        fromRetry: Boolean
    ) {
        // A delayed share cancelled before polling starts is dropped without notifying.
        if (delaySharing && isCancelled(requestId))
            return

        // Names the file after the last path segment, or the whole URL when it has no slash.
        val name = url.substringAfterLast('/', url)
        // The polling limit grows with the page count: 3 pages give 80 + 3 × 10 = 110.
        val maxTime = 80 + pages.size * 10

        buildNotification(url, name, showProgress = true, showTimestampOnStartMillis = true)

        // Delayed shares also stop polling once their request is cancelled; others use the base
        // keepPinging check alone.
        val ping: NotificationService.(String) -> Boolean = if (delaySharing) {
            {
                this@DownloadProjectService.keepPinging(this, it) &&
                    !this@DownloadProjectService.isCancelled(requestId)
            }
        } else {
            keepPinging
        }
        pingForLinkThatIsGenerating(url, this, maxTime, ping, { _, statusRes ->
            buildNotification(
                url,
                getString(statusRes),
                showProgress = true,
                showTimestampOnStartMillis = true
            )
        }) { _, success, isNetworkAvailable ->
            if (success) {
                // A restricted PDF for a user who is neither free nor has free PDF downloads goes
                // through handleRestrictedPdfDownload before the normal result handling.
                if (project.isRestricted && format.downloadFormat == Format.PDF.downloadFormat && !isFreeUser() &&
                    !readBoolean(prefs(null), "prefsKeyFreePdfDownloads")
                ) {
                    handleRestrictedPdfDownload(this, null)
                }
                // DOC, shrink and split requests, when not zipped, hand the file to
                // PdfExportService and hide this notification; shrink is tested before split and
                // passes the split flag on to the small-PDF export.
                if (!zip && format == Format.DOC) {
                    hideNotification(requestId, true)
                    startServiceSafely(
                        PdfExportService.createIntent(
                            this,
                            project,
                            url,
                            name,
                            ExportFormat.DOC,
                            pages,
                            requestId,
                            false
                        )
                    )
                } else if (!zip && format == Format.PDF && shrink) {
                    hideNotification(requestId, true)
                    startServiceSafely(
                        PdfExportService.createIntent(
                            this,
                            project,
                            url,
                            name,
                            ExportFormat.SMALL_PDF,
                            pages,
                            requestId,
                            split
                        )
                    )
                } else if (!zip && format == Format.PDF && split) {
                    hideNotification(requestId, true)
                    startServiceSafely(
                        PdfExportService.createIntent(
                            this,
                            project,
                            url,
                            name,
                            ExportFormat.PDF,
                            pages,
                            requestId,
                            false
                        )
                    )
                } else if (shareToPackage != App.WATTPAD.packageName && shareToPackage != App.WATTPAD_BETA.packageName) {
                    // An allowed print PDF is reported through the cmdPrintPdfDownloaded event
                    // with its order instead of a file notification.
                    if (isPdfDownloadAllowed()) {
                        Event("cmdPrintPdfDownloaded", url, printOrder = printOrder).post(0L)
                        hideNotification(requestId, true)
                    } else {
                        notifyDownloadFinished(retryIntent, url, name, requestId, getString(
                            if (shareRequested) R.string.preparing_file else R.string.downloading_file
                        ) + ' ' + getString(
                            if (shareRequested) R.string.a_sharing_window_will_appear_soon
                            else R.string.check_your_notifications_for_requested_download
                        ) + if (pageCount < 10) "" else '\n' + getString(R.string.this_may_take_a_while))
                    }
                } else {
                    // Reached only when sharing to one of the Wattpad packages.
                    synchronized(Companion) {
                        // If nothing is pending, the share opens now; if this request's id or URL
                        // is pending, the URL is kept in readyUrl; if another URI is pending,
                        // nothing is shared.
                        if (pendingUri != requestId && pendingUri != url) {
                            if (pendingUri == null) {
                                successEvent?.let {
                                    postNotification(
                                        it,
                                        UploadNotification(
                                            it,
                                            url,
                                            0,
                                            100,
                                            false,
                                            false,
                                            "${getString(R.string.processing)}\n$name"
                                        ),
                                        true
                                    )
                                }

                                openPackageShare(
                                    if (shareToPackage != App.WATTPAD.packageName) App.WATTPAD_BETA else App.WATTPAD,
                                    url,
                                    "",
                                    ""
                                )
                            }
                        } else {
                            readyUrl = url
                        }

                        hideNotification(requestId, true)
                    }
                }

                hideNotification(url, false)
            } else {
                // Adds an internet-connection hint only when the poll reports no network.
                val text = getString(if (isPdfDownloadAllowed()) R.string.failed_to_process_s else R.string.failed_to_download_s, name) +
                    (if (isNetworkAvailable) "" else '\n' + getString(R.string.please_check_your_internet_connection_and_try_again))
                // The contact-support action appears only on a retried download that failed with
                // the network available.
                notifyFailure(
                    retryIntent,
                    url,
                    text,
                    action = if (fromRetry && isNetworkAvailable) FileAction.CONTACT else null,
                    configure = { notificationBuilder ->
                        if (fromRetry && isNetworkAvailable) {
                            notificationBuilder.addAction(
                                R.drawable.ic_send_24dp,
                                getString(R.string.contact_s, Defaults.supportEmail()),
                                PendingIntent.getActivity(
                                    this,
                                    NotificationService.getId(UUID.randomUUID().toString()),
                                    intentFor<RedirectActivity>(
                                        "index" to RedirectTarget.REPORT_ISSUE.ordinal,
                                        "item" to "download_timeout"
                                    ),
                                    pendingIntentFlags()
                                )
                            )
                        }
                    }
                )
            }
        }
    }

    /**
     * URIs marked as cancelled by takePendingUri; each is removed by the first isCancelled call
     * that finds it.
     */
    val pendingRequests = arrayListOf<String>()

    /** Page size expected by an app that designs are shared to. */
    class PageSizeInfo(val width: Float, val height: Float, val unit: String, val version: Long) {
        // Compares width and height after converting both sides to pixels with toPx, so sizes
        // given in different units can still match.
        fun matchesPage(page: DesignPage) =
            toPx(unit, width) == toPx(page.unit, page.width.toFloat()) &&
                toPx(unit, height) == toPx(page.unit, page.height.toFloat())
    }
}
