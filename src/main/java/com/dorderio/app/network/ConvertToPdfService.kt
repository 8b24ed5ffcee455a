/*
 * Converts a local file or a remote http URL of one of several image and office formats to PDF by
 * sending it to a server endpoint that depends on the format. processIntent reads the format
 * ordinal, file and URL from the intent and derives a display name. It then checks size limits for
 * free users off the main thread and chooses one path: record an already converted download,
 * report an oversize file, submit a remote URL directly, or upload the local file first.
 * handleUploaded posts the conversion form and turns the HTTP status into a success, page-limit,
 * unsupported-format or generic failure notification. The lateinit format field is shared state
 * set in processIntent, and SharedPreferences entries keyed by URL and path carry names and
 * download results between these steps.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.findDownloadedFile
import com.dorderio.app.utilities.getPlayerId
import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.getServerBusyMessage
import com.dorderio.app.utilities.getUserHash
import com.dorderio.app.utilities.getUserId
import com.dorderio.app.utilities.getUserToken
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.isProcessingEnabled
import com.dorderio.certificates.R
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.enumName
import com.dorderio.core.util.pendingIntentFlags
import app.billing2.AnalyticsLogger
import app.resources.EnvironmentConfig
import base.editor
import app.util.formatNumber
import app.util.formatString
import app.util.ThemeUtils.getQuantityString
import app.util.putString
import base.remove
import okhttp3.FormBody
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.Logger2
import app.search.isHttpUrl
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Hands FileUploadService one status preference key and three command names; the upload,
 * notification and cancel helpers called below come from that parent.
 */
class ConvertToPdfService : FileUploadService(
    "prefsKeyConvertStatus", "cmdPdfConvertProgress", "cmdPdfConvertSuccess", "cmdPdfConvertFail"
) {
    /**
     * Each constant pairs a server endpoint and form field with a MIME type. Word and PowerPoint
     * pairs, and the two image types, share endpoint and field and differ only in MIME type.
     * Ordinals travel through intents as "index", so reordering constants changes what intents
     * already issued decode to.
     */
    enum class Format(
        val endpoint: String,
        private val urlField: String,
        val mimeType: String,
        private val requiresSignIn: Boolean = true
    ) {
        /**
         * JPG and PNG set requiresSignIn to false; every other constant keeps the default true.
         */
        JPG(
            endpoint = "imagetopdf",
            urlField = "image_file",
            mimeType = "image/jpeg",
            requiresSignIn = false
        ),
        PNG(
            endpoint = "imagetopdf",
            urlField = "image_file",
            mimeType = "image/png",
            requiresSignIn = false
        ),
        DOC(
            endpoint = "wordtopdf",
            urlField = "doc_file",
            mimeType = "application/msword"
        ),
        DOCX(
            endpoint = "wordtopdf",
            urlField = "doc_file",
            mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
        ),
        PPT(
            endpoint = "pptxtopdf",
            urlField = "pptx_file",
            mimeType = "application/vnd.ms-powerpoint"
        ),
        PPTX(
            endpoint = "pptxtopdf",
            urlField = "pptx_file",
            mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation"
        ),
        AI(
            endpoint = "aitopdf",
            urlField = "ai_file",
            mimeType = "application/postscript"
        );

        /**
         * urlField is private, so handleUploaded reads the form field name through this getter.
         */
        fun getUrlField(): String = urlField
    }

    override val statusText: String
        get() = getProcessingText()

    /**
     * Reading format throws when the lateinit field is still unset, for example when status text
     * is requested before any intent was processed; catching Throwable then falls back to the
     * parent's generic text.
     */
    override fun getProcessingText(): String =
        try {
            formatString(R.string.convert_s1_to_s2, format.name, "PDF")
        } catch (e: Throwable) {
            super.getProcessingText()
        }

    /**
     * Conversion jobs are not resumable, and extra reports the format name, which again needs
     * format set.
     */
    override val isResumable: Boolean get() = false
    override val extra: String get() = format.name

    /**
     * Assigned only in processIntent from the intent's ordinal; every later read relies on that
     * having happened first.
     */
    lateinit var format: Format

    /**
     * url is the file's remote address, either an uploaded copy or the original http URL; path is
     * the key the job started from, the local path or, for direct URL jobs, the same URL.
     */
    fun handleUploaded(
        intent: Intent,
        prefs: SharedPreferences,
        url: String,
        name: String,
        path: String,
    ) {
        // Notification defaults are rebuilt under url, which differs from the path key used in
        // processIntent when a local file was uploaded.
        buildNotificationDefaults(url, name)

        // Reading the format fails here if it was never set
        if (url == path && !url.isHttpUrl) format

        // The form identifies user, environment and tier, and refers to the file only by URL,
        // under the current format's field name.
        with(FormBody.Builder()) {
            add("token", getUserToken())
            add("hash", getUserHash())
            add("user_id", com.dorderio.app.utilities.getUserId())
            add("environment", EnvironmentConfig.getEnvironmentName())
            add("user_type", if (isPremiumUser) "premium" else "free")
            add("push", "y")
            add(format.getUrlField(), url)
            // player_id is sent only when one is available.
            getPlayerId()?.let { add("player_id", it) }
            // Only free users send max_pages, which pairs with the HTTP 412 branch below that
            // reports the page limit.
            if (!isPremiumUser)
                add("max_pages", EnvironmentConfig.getFreePdfPageLimit().toString())

            AnalyticsLogger.logEventSimple("Convert $format to PDF", true, true)

            // Posts the form to the format's endpoint under the PDF add-ons base URL with a long
            // timeout; the lambda receives the result.
            FirestarterK<JSONObject>(
                this@ConvertToPdfService,
                format.endpoint,
                build(),
                EnvironmentConfig.getPdfAddonsUrl(),
                true,
                longTimeout = true
            ) { result ->
                if (cancelUpload(url)) {
                    // When cancelUpload(url) is true the response is ignored and this job's path
                    // and name entries are dropped.
                    prefs.remove("prefsKeyUrlForPath_$path")
                    prefs.remove("prefsKeyNameForUrl_$url")
                    prefs.contains("prefsKeyPdfFilePathForUrl_$url")
                } else {
                    val code = result.code
                    val response = result.body

                    if (code == HttpURLConnection.HTTP_OK && response != null) {
                        // optInt gives 0 when queue_size is absent, so -1 comes only from the
                        // catch. Any free user with a queue size of 0 or more gets the upgrade
                        // offer, e.g. queue_size 3 gives offerUpgrade true; premium users never
                        // do.
                        val queueSize = try {
                            response.optInt("queue_size")
                        } catch (e: Throwable) {
                            -1
                        }
                        // The id derived from url is both the PendingIntent request code and the
                        // "item" argument of the upgrade screen.
                        val notificationId = NotificationService.getId(url)
                        val offerUpgrade = !isPremiumUser && queueSize >= 0
                        val upgradePi = if (offerUpgrade) {
                            PendingIntent.getActivity(
                                this@ConvertToPdfService,
                                notificationId,
                                FragmentArgs.createIntent(
                                    this@ConvertToPdfService,
                                    UpgradeActivity::class.java,
                                    arrayOf("argReason" to "Convert faster", "item" to notificationId)
                                ),
                                pendingIntentFlags()
                            )
                        } else null

                        // A 200 with a body means the server accepted the job; the message is
                        // built from the queue size and the text says the named file is
                        // processing.
                        notifyUploadSucceeded(
                            url,
                            getServerBusyMessage(queueSize),
                            formatString(R.string.processing_s, name),
                            when {
                                // The upgrade action is attached only when an upgrade
                                // PendingIntent exists.
                                upgradePi != null -> FileAction.UPGRADE_PROCESSING
                                else -> null
                            },
                            upgradePi,
                            keepSharing = true
                        ) { builder ->
                            if (upgradePi != null)
                                // The notification button fires the same PendingIntent as the
                                // notification itself.
                                builder.addActionRes(
                                    R.drawable.ic_trending_up_24dp,
                                    R.string.upgrade_for_faster_processing,
                                    upgradePi
                                )
                            // Only the path-to-url entry is dropped here; the name stored under
                            // url is kept.
                            prefs.remove("prefsKeyUrlForPath_$path")
                        }
                    } else if (code == HttpURLConnection.HTTP_PRECON_FAILED && response != null) {
                        // Page-limit refusal; unlike the success branch the id comes from path.
                        // getInt("pages") throws JSONException if the body has no such number.
                        val notificationId = NotificationService.getId(path)
                        // The title names the free page limit and the detail is a plural built
                        // from the file's page count.
                        notifyFailure(
                            null,
                            url,
                            formatString(R.string.upgrade_for_files_with_more_than_d_pages, EnvironmentConfig.getFreePdfPageLimit()),
                            getQuantityString(R.plurals.p_page_limit, response.getInt("pages")),
                            FileAction.UPGRADE,
                            PendingIntent.getActivity(
                                this@ConvertToPdfService,
                                notificationId,
                                FragmentArgs.createIntent(
                                    this@ConvertToPdfService,
                                    UpgradeActivity::class.java,
                                    arrayOf("argReason" to "Convert bigger file", "item" to notificationId)
                                ),
                                pendingIntentFlags()
                            )
                        ) {
                            prefs.remove("prefsKeyUrlForPath_$path")
                            prefs.remove("prefsKeyNameForUrl_$url")
                            prefs.contains("prefsKeyPdfFilePathForUrl_$url")
                        }
                    } else if (code == HttpURLConnection.HTTP_UNSUPPORTED_TYPE) {
                        // HTTP 415 is reported as an unsupported format with the UPLOAD_OTHER
                        // action, and both this job's entries are removed.
                        notifyUploadFailed(
                            null,
                            url,
                            formatString(R.string.failed_to_upload_s, name),
                            R.string.unsupported_file_format,
                            FileAction.UPLOAD_OTHER
                        )
                        prefs.remove("prefsKeyUrlForPath_$path")
                        prefs.remove("prefsKeyNameForUrl_$url")
                    } else notifyFailureWithHint(intent, url) {
                        prefs.remove("prefsKeyNameForUrl_$url")
                    }
                }
            }
        }
    }

    /**
     * Without a non-negative "index" extra, control skips to the logging and notification hiding
     * at the end.
     */
    override fun processIntent(intent: Intent) {
        val formatOrdinal = intent.getIntExtra("index", -1)
        if (formatOrdinal > -1) {
            // The ordinal indexes Format.values(), e.g. index 3 gives DOCX.
            format = Format.values()[formatOrdinal]

            val prefs = getPrefs()

            intent.getFile { file ->
                val url = intent.getStringExtra("item")?.takeIf { it.isHttpUrl }
                // path prefers the local file, then the http URL, and is empty when neither
                // exists.
                val path = file?.path ?: url ?: ""
                // With no text extra and no file, an item ending in /files/report.pptx?x=1 gives
                // report.pptx; a URL ending in '/' yields empty and falls back to the format name.
                // Files named temp_ plus a UUID with a jpg or png suffix, and a null text extra,
                // also fall back to the format name.
                val name = when {
                    intent.hasExtra("text") ->
                        intent.getStringExtra("text")
                    url != null && file == null ->
                        url.substringAfterLast('/').substringBefore('?').takeIf { it.isNotEmpty() }
                    file != null && !file.name.matches("""temp_[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}.(jpg|png)""".toRegex()) ->
                        file.name
                    else ->
                        format.name
                } ?: format.name

                // Clears any earlier notification under this key before the reading status is
                // posted.
                hideNotification(url ?: path, false)

                buildNotificationDefaults(url ?: path, formatString(R.string.trying_to_read_s, name))

                // Size measurement, which may open a network connection, runs in the background;
                // results return through uiThread.
                doAsyncDefault {
                    val convert = intent.getBooleanExtra("already_converted", false)
                    // Size is measured only for free users, and not for an already converted URL;
                    // otherwise null, which skips the size branch.
                    val fileSizeIfLimited = if ((url == null || !convert) && !isPremiumUser) when {
                        file != null -> file.length()
                        url != null -> {
                            // An unknown Content-Length comes back as -1, which never exceeds the
                            // limit, so such a URL proceeds.
                            val address = URL(url)
                            try {
                                with(address.openConnection()) {
                                    // contentLengthLong exists from API 24 (N); older releases use
                                    // the int getter.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        contentLengthLong
                                    } else {
                                        contentLength.toLong()
                                    }
                                }
                            } catch (e: IOException) {
                                // IOExceptions are logged as warnings, other throwables as
                                // exceptions; both report failure under path.
                                Logger2.logWarning(e)
                                uiThread { service ->
                                    service.notifyFailureWithHint(intent, path, formatString(R.string.failed_to_process_s, name))
                                }
                                // Returning ends the background block, so none of the branches
                                // below run.
                                return@doAsyncDefault
                            } catch (e: Throwable) {
                                Logger2.logException(e)
                                uiThread { service ->
                                    service.notifyFailureWithHint(intent, path, formatString(R.string.failed_to_process_s, name))
                                }
                                return@doAsyncDefault
                            }
                        }
                        else -> null
                    } else null

                    // Branches are checked in order and the first match wins.
                    uiThread { service ->
                        Logger2.logNotice("Handling file $path ($name)")

                        when {
                            // A URL marked already_converted is fetched as a finished result
                            // instead of being sent for conversion.
                            url != null && convert -> {
                                val myFormat = format
                                val result = service.findDownloadedFile(url, name, 8)

                                if (result == null) {
                                    // The failure carries an intent that reruns this service with
                                    // the same format, url, name and already_converted true, so a
                                    // retry returns to this branch.
                                    service.notifyFailureWithHint(
                                        FragmentArgs.createIntent(
                                            service,
                                            ConvertToPdfService::class.java,
                                            arrayOf(
                                                "index" to myFormat.ordinal,
                                                "item" to url,
                                                "text" to name,
                                                "already_converted" to true
                                            )
                                        ),
                                        url,
                                        formatString(R.string.failed_to_download_s, name)
                                    )
                                } else {
                                    // A stored value that is not a signed integer (e.g. "-1" or
                                    // "42" pass on, anything else stops) leaves the entry
                                    // untouched; progress is reposted and the method returns.
                                    if (prefs.contains("prefsKeyPdfFilePathForUrl_$url")) {
                                        val downloadResult =
                                            prefs.getString("prefsKeyPdfFilePathForUrl_$url", null).orEmpty()
                                        if (!Regex("-?[\\d]+").matches(downloadResult)) {
                                            FileNotificationService.postDownloadProgress(url, name)
                                            service.hideNotification(url, true)
                                            return@uiThread
                                        }
                                    }

                                    // Posts the success event only when the parent provides one.
                                    service.successEvent?.let { service.postNotification(it, null, true) }

                                    // commit writes the name and result synchronously before the
                                    // progress post below.
                                    prefs.editor()
                                        .putString("prefsKeyNameForUrl_$url", name)
                                        .putString("prefsKeyPdfFilePathForUrl_$url", result.toString())
                                        .commit()

                                    FileNotificationService.postDownloadProgress(url, name)
                                    service.hideNotification(url, true)
                                }
                            }
                            // With a 10 MB limit the threshold is 10,485,760 bytes; a
                            // 15,728,640-byte file exceeds it and 15.0 is passed to formatNumber
                            // for the detail text.
                            fileSizeIfLimited != null && fileSizeIfLimited > EnvironmentConfig.getFreePdfMbLimit() * 1024L * 1024L -> {
                                val notificationId = NotificationService.getId(path)
                                service.notifyFailureWithHint(
                                    null,
                                    path,
                                    formatString(R.string.upgrade_for_files_bigger_than_d_mb, EnvironmentConfig.getFreePdfMbLimit()),
                                    formatString(R.string.s_mb_file_exceeds_limit, (fileSizeIfLimited / 1024f / 1024f).formatNumber()),
                                    FileAction.UPGRADE,
                                    PendingIntent.getActivity(
                                        service,
                                        notificationId,
                                        FragmentArgs.createIntent(
                                            service,
                                            UpgradeActivity::class.java,
                                            arrayOf("argReason" to "Convert bigger file", "item" to notificationId)
                                        ),
                                        pendingIntentFlags()
                                    )
                                )
                            }
                            // A remote URL with no local file is submitted as is, with the URL
                            // also as path; its name is stored under the URL first.
                            url != null && file == null -> {
                                prefs.putString("prefsKeyNameForUrl_$url", name)
                                service.handleUploaded(intent, prefs, url, name, url)
                            }
                            else -> {
                                // Reading the format fails here if it was never set
                                if (file != null && file.exists()) format

                                // A local file is uploaded first, then handleUploaded gets the
                                // uploaded URL together with the original path; the status reads
                                // processing or uploading depending on isProcessingEnabled.
                                service.upload(
                                    intent,
                                    file,
                                    path,
                                    prefs,
                                    name,
                                    format.enumName,
                                    "pdf",
                                    formatString(if (isProcessingEnabled) R.string.processing_s else R.string.uploading_s, name)
                                ) { uploadedUrl ->
                                    service.handleUploaded(intent, prefs, uploadedUrl, name, path)
                                }
                            }
                        }
                    }
                }
            }
            // Returning here keeps handled intents away from the error log below.
            return
        }

        // Reached only without a usable index; the exception is logged, not thrown, and a
        // notification keyed by toString() is hidden.
        Logger2.logException(IllegalStateException("No format passed to ConvertToPdfService"))
        hideNotification(toString(), true)
    }
}
