/*
 * Collects a PDF link for each selected project and then asks a server to merge those PDFs into
 * one file. The Starter intent carries the projects as JSON, and a retry intent also carries their
 * links. processIntent resolves each project through one of three paths: it checks an existing
 * server link, has the editor export a PDF, or reuploads the local file. Each result goes into a
 * shared map, where an empty string marks a project that got no link. Once every project has an
 * entry and no path set the shared failed flag, merge posts the non-empty links in selection order
 * and posts a success or retry notification.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.ContextWrapper
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.util.formatString
import base.getBooleanValue
import base.getLongValue
import app.util.string
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.model.FileAction
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.convertToPixels
import com.dorderio.app.utilities.isPremiumUser
import com.dorderio.app.utilities.pingForExistingLink
import com.dorderio.app.utilities.pingForLinkThatIsGenerating
import com.dorderio.app.utilities.pushPlayerId
import com.dorderio.app.utilities.serverBusyMessage
import com.dorderio.app.utilities.toLoggableUrl
import com.dorderio.app.utilities.userHash
import com.dorderio.app.utilities.userId
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.utilities.userToken
import com.dorderio.certificates.R
import com.dorderio.core.util.addActionRes
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.optStringOrNull
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.toJson
import com.dorderio.dynamic.DynamicUploads
import com.google.gson.reflect.TypeToken
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import app.resources.EnvironmentConfig
import helpers.buildIntent
import com.dorderio.core.util.log
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.SortedMap

class PdfMergeService : FileDownloadService("cmdPdfMergeProgress", "cmdPdfMergeSuccess",
        "cmdPdfMergeFail") {

    /**
     * Serializes the projects under "PROJECTS", which processIntent reads back with
     * ProjectListTypeToken, so both sides must agree on the key and the List<Project> type.
     */
    object Starter {
        @JvmStatic
        fun createIntent(context: ContextWrapper, projects: List<Project>): Intent = buildIntent(
            context,
            PdfMergeService::class.java,
            arrayOf("PROJECTS" to toJson(object : TypeToken<List<Project>>() {}, projects))
        )
    }

    /**
     * With a null or empty project list, nothing is merged and only the notification keyed by the
     * intent's string is hidden.
     */
    override fun processIntent(intent: Intent) {
        val projects = intent.extras?.getFromBundle("PROJECTS", ProjectListTypeToken())

        if (!projects.isNullOrEmpty()) {
            var failed = false
            val prefs = userPrefs
            val urls = LinkedHashMap<Project, String>()
            // "URLS" is only set by the retry intent built in merge's failure branch, and its list
            // is index-aligned with the projects. A shorter list fills the gap with "", so with 3
            // projects and 2 links the third project counts as failed.
            val urlList = intent.extras?.getFromBundle("URLS", StringListTypeToken())

            if (urlList != null)
                projects.forEachIndexed { index, project ->
                    urls[project] = urlList.getOrNull(index) ?: ""
                }

            // Runs after every result arrives, and it only merges when each project has an entry
            // and no path has flagged a failure. The comparator sorts by position in projects, so
            // the LinkedHashMap's arrival order does not leak into the merge.
            fun mergeIfDoneUploading() {
                if (urls.size == projects.size && !failed) {
                    // Keep the merge order identical to the order of the selected projects
                    merge(urls.toSortedMap { o1, o2 -> projects.indexOf(o1).compareTo(projects.indexOf(o2)) })
                }
            }

            // Records the link, or "" as a failure marker. An online project only stores a new
            // link when it is non-empty and differs from its current one.
            fun setUrlAndMerge(project: Project, url: String) {
                urls[project] = url

                if (url.isNotEmpty() && !project.isOffline && url != project.url)
                    project.updateUrl(url)

                mergeIfDoneUploading()
            }

            // The reupload's outcome is not awaited here: the project is recorded with "" so it
            // counts as done but is left out of the merge list.
            fun reuploadAndSetUrl(project: Project, file: File) {
                DynamicUploads.reupload(
                    this,
                    file,
                    project.encodedId
                )

                setUrlAndMerge(project, "")
            }

            log("Merge ${ projects.joinToString { it.encodedId.toLoggableUrl() } }")

            // Uses projects.toString() as the notification key, and the failure notifications
            // below use the same key, so they replace this progress entry.
            buildNotificationDefaults(
                projects.toString(),
                formatString(R.string.d_selected, projects.size),
                indeterminate = true,
                ongoing = true
            )

            for (project in projects) {
                // Decides between failing and reuploading. A missing local file fails with an
                // upload-again action. A link that was reuploaded less than getS3PdfTtl()
                // milliseconds ago fails with a contact action, because another reupload is not
                // expected to help. A null url skips that time check, so only the file's existence
                // matters.
                fun mergeOrReupload(file: File, url: String?) {
                    if (!file.exists()) {
                        failed = true

                        notifyUploadFailed(
                            null,
                            projects.toString(),
                            string(R.string.please_upload_the_file_again),
                            R.string.the_selected_file_seems_to_be_missing,
                            FileAction.UPLOAD_AGAIN
                        )
                    } else if (url != null && System.currentTimeMillis() - prefs.getLongValue("prefsKeyLastReuploadForUrl_$url") < EnvironmentConfig.getS3PdfTtl()) {
                        // Reuploaded too recently, so reuploading again will not help
                        failed = true

                        notifyFailureWithHint(
                            null,
                            projects.toString(),
                            formatString(R.string.something_went_wrong_please_contact_s, Defaults.supportEmail),
                            action = FileAction.CONTACT
                        )
                    } else {
                        reuploadAndSetUrl(project, file)
                    }
                }

                // A remote project whose PDF was modified or flattened locally must not reuse its
                // server link, so it takes the reupload path; a project still uploading reuses a
                // link from the retry intent or is exported from the editor.
                if (
                    (project.isOffline ||
                            !prefs.contains("prefsKeyPdfModified_${project.url}") &&
                            !prefs.getBooleanValue("prefsKeyPdfFlattenedForUrl_${project.url}"))
                ) {
                    // An online project reuses its server link. Status 200 keeps it, 403 goes
                    // through mergeOrReupload with the link so the reupload time limit applies,
                    // and any other status records "".
                    if (!project.isOffline) {
                        pingForExistingLink(
                            project.url,
                            this,
                            action = "PDF merge"
                        ) { _, _, statusCode ->
                            val file = File(project.path)

                            // This lambda's Boolean result is true only in the branch that starts
                            // reuploadProject, and false on every other path.
                            when (statusCode) {
                                200 -> {
                                    if (!file.exists()) {
                                        // The link still works but the local file is gone, so the
                                        // project is reuploaded first. It only keeps its existing
                                        // link if that upload returns a project.
                                        DynamicUploads.reuploadProject(
                                            this,
                                            project
                                        ) { uploadedProject ->
                                            if (uploadedProject != null) {
                                                setUrlAndMerge(project, project.url)
                                            } else {
                                                failed = true

                                                notifyUploadFailed(
                                                    intent,
                                                    projects.toString(),
                                                    string(R.string.to_fix_this_please_download_a_copy_from_the_server),
                                                    R.string.the_selected_file_seems_to_be_missing
                                                )
                                            }
                                        }

                                        true
                                    } else {
                                        setUrlAndMerge(project, project.url)
                                        false
                                    }
                                }
                                403 -> {
                                    mergeOrReupload(file, project.url)
                                    false
                                }
                                else -> {
                                    setUrlAndMerge(project, "")
                                    false
                                }
                            }
                        }
                    } else if (project in urls) {
                        mergeIfDoneUploading()
                    } else {
                        // Export size comes from the first page converted to pixels in that page's
                        // unit, so an offline project needs at least one page or first() throws.
                        val page = project.pages.first()
                        val width = convertToPixels(page.unit, page.width.toFloat())
                        val height = convertToPixels(page.unit, page.height.toFloat())
                        val format = Format.PDF

                        // Asks the editor to render pages 1 through the page count as a PDF
                        // without bleed, zip or forced transparency. The response array's first
                        // string is the link that is still being generated.
                        FirestarterK<JSONArray>(
                            this,
                            "submitorder/downloadfromeditor",
                            FormBody.Builder()
                                .add("book_id", project.encodedId)
                                .add("forced_transparency", "n")
                                .add("bleed", "n")
                                .add("is_zip", "n")
                                .add("format", format.downloadFormat)
                                .add("start_page", "1")
                                .add("end_page", project.pages.size.toString())
                                .add("quality", format.defaultQuality)
                                .add("width", width.toString())
                                .add("height", height.toString())
                                .add("initial[unit]", page.unit)
                                .build()
                        ) { response ->
                            val url = response.result?.optStringOrNull(0)

                            if (url != null) {
                                // Larger documents get more polling attempts
                                val maxLoops = project.pages.size * 10 + 80

                                // Progress messages replace the notification keyed by this link.
                                // On completion the link is recorded only if generation succeeded,
                                // and otherwise "" is recorded.
                                pingForLinkThatIsGenerating(
                                    url,
                                    this,
                                    maxLoops,
                                    keepPinging,
                                    { _, stringId ->
                                        buildNotificationDefaults(
                                            url,
                                            string(stringId),
                                            indeterminate = true,
                                            ongoing = true
                                        )
                                    }
                                ) { _, success, _ ->
                                    setUrlAndMerge(project, if (success) url else "")
                                }
                            } else {
                                setUrlAndMerge(project, "")
                            }
                        }
                    }
                } else {
                    // A locally modified or flattened remote PDF goes straight to reupload, with
                    // no link, so the time check in mergeOrReupload is skipped.
                    mergeOrReupload(File(project.path), null)
                }
            }

            return
        }

        hideNotification(intent.toString(), true)
    }

    /**
     * The first value in selection order serves as the key for every notification and
     * PendingIntent request code here, even when that value is "".
     */
    private fun merge(urls: SortedMap<Project, String>) {
        val sourceUrl = urls.values.first()
        val params = FormBody.Builder()
        params.add("token", userToken)
        params.add("hash", userHash)
        params.add("user_id", com.dorderio.app.utilities.userId)
        params.add("environment", EnvironmentConfig.getEnvironmentName())
        params.add("user_type", if (isPremiumUser) "premium" else "free")
        params.add("push", "y")

        val playerId = pushPlayerId
        if (playerId != null) params.add("player_id", playerId)

        // Empty links are failures and are not sent. The rest keep the sorted order, which fixes
        // the page order of the merged PDF.
        urls.values.filter { it.isNotEmpty() }.forEach { params.add("pdf_list[]", it) }

        // The tracked amount counts every project, including those without a link.
        AnalyticsLogger.track("Merge PDFs", mapOf("amount" to urls.size.toString()))

        buildNotificationDefaults(
            sourceUrl,
            formatString(R.string.d_selected, urls.size),
            indeterminate = true
        )

        FirestarterK<JSONObject>(
            this,
            "mergepdfs",
            params.build(),
            EnvironmentConfig.getPdfAddonsUrl(),
            true
        ) { response ->
            if (response.result != null) {
                // A missing queue_size, or an exception while reading it, falls back to 0 for the
                // busy message.
                val queueSize = try {
                    response.result?.optInt("queue_size") ?: 0
                } catch (e: Throwable) {
                    0
                }

                // Only non-premium users get an upgrade action, and its request code and "item"
                // extra come from the same source-link id as the notification.
                val upgradeIntent = if (isPremiumUser) null else PendingIntent.getActivity(
                    this,
                    NotificationService.getId(sourceUrl),
                    buildIntent(
                        this,
                        UpgradeActivity::class.java,
                        arrayOf(
                            "argReason" to "Convert faster",
                            "item" to NotificationService.getId(sourceUrl)
                        )
                    ),
                    pendingIntentFlags()
                )

                notifyUploadSucceeded(
                    sourceUrl,
                    serverBusyMessage(queueSize),
                    string(R.string.merge_pdfs)
                ) { builder ->
                    // Projects without a PDF link could not be included in the merge
                    val failedProjects = urls.filter { it.value.isEmpty() }.keys.toList()

                    if (failedProjects.isNotEmpty()) {
                        builder.setStyle(
                            NotificationCompat.BigTextStyle()
                                .setBigContentTitle(serverBusyMessage(queueSize))
                                .bigText(
                                    failedProjects.joinToString("\n") { project ->
                                        formatString(R.string.failed_to_process_s, project.title)
                                    }
                                )
                        )

                        // A merge-again action for the failed projects is only offered when at
                        // least two failed. A single failed project gets just the listed text.
                        if (failedProjects.size > 1) {
                            builder.addActionRes(
                                R.drawable.ic_call_merge_24dp,
                                R.string.merge_pdfs,
                                createPendingIntent(
                                    Starter.createIntent(this, failedProjects),
                                    failedProjects.toString()
                                )
                            )
                        }
                    }

                    if (upgradeIntent != null)
                        builder.addActionRes(
                            R.drawable.ic_trending_up_24dp,
                            R.string.upgrade_for_faster_processing,
                            upgradeIntent
                        )
                }
            } else {
                // The retry intent repeats the projects in sorted order and their links in the
                // same order from the same map, so processIntent's index pairing lines them up
                // again.
                val intent = Starter.createIntent(this, urls.keys.toList())

                notifyFailureWithHint(
                    intent.putExtra("URLS", toJson(object : TypeToken<Collection<String>>() {}, urls.values)),
                    sourceUrl,
                    formatString(R.string.failed_to_process_s, "PDF"),
                    getProcessingText()
                )
            }
        }
    }

    /**
     * Names the merge operation as the processing text, and merge's failure notification passes it
     * as its hint.
     */
    override fun getProcessingText(): String = string(R.string.merge_pdfs)
}
