/*
 * Uploads a file named by an intent and reports its progress through notifications. processIntent
 * first resolves the intent to a local file with getFile, then passes it to upload, which checks
 * cancellation, existence and a cached URL before starting uploadFileToS3Defaults. Shared
 * preferences map each uploaded path to its URL, and each URL back to a name and a local path.
 * Because of that map, a path that has already been uploaded is answered from the cache unless
 * ignoreExisting is set.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.getUserPrefs
import com.dorderio.app.utilities.uploadFileToS3Defaults
import com.dorderio.certificates.R
import com.dorderio.core.util.fileFrom
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.showToastRes
import app.util.Prefs
import app.util.ThemeUtils
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.runOnUiThread
import app.search.isHttpUrl as isNetworkFileUrl
import java.io.File

open class FileUploadService(
    notificationId: String? = null,
    progressCommand: String? = "cmdFileUploadProgress",
    successCommand: String? = "cmdFileUploaded",
    cancelCommand: String? = "cmdFileUploadFail"
) : FileNotificationService(
    notificationId,
    progressCommand,
    successCommand,
    cancelCommand
) {
    override fun getProcessingText(): String = ThemeUtils.getString(R.string.uploading)

    /**
     * Uses the parent's processing text rather than the uploading string that this class's
     * getProcessingText returns.
     */
    override val statusText get() = super.getProcessingText()

    /**
     * Passed as the resumable flag to uploadFileToS3Defaults, so a subclass can turn off resumable
     * uploads by overriding it.
     */
    open val isResumable: Boolean = true

    open val isLocalOnly
        get() = false

    /**
     * The path keys the notification, the cancellation checks and the preference entries. The name
     * feeds the progress text and the stored name for the URL. onSuccess fires either with a
     * cached URL or after a completed upload.
     */
    fun upload(
        intent: Intent,
        file: File?,
        path: String = file?.path ?: "",
        prefs: SharedPreferences = getUserPrefs(),
        name: String = file?.name ?: "",
        uploadUrl: String? = null,
        folder: String = "files",
        progressText: String = ThemeUtils.formatString(R.string.uploading_s, name),
        ignoreExisting: Boolean = false,
        onFailure: ((String) -> Unit)? = null,
        onSuccess: (String) -> Unit
    ) {
        // Keeps the service in the foreground, since the upload work may continue after this.
        hideNotification(path, stopForeground = false)

        Logger2.log("About to upload $path")

        // When cancelUpload reports true, neither callback runs and no notification is built.
        if (cancelUpload(path)) return

        // A null or missing file fails with "file_inaccessible" and gives a null retry intent, so
        // there is no retry.
        if (file == null || !file.exists()) {
            Logger2.log("File is missing")
            showToastRes(R.string.the_selected_file_seems_to_be_missing)
            onFailure?.invoke("file_inaccessible")
            notifyFailureWithHint(retryIntent = null, uri = path)
            return
        } else if (!ignoreExisting && prefs.contains("prefsKeyUrlForPath_$path")) {
            Logger2.log("Already uploaded")
            onSuccess(Prefs.getString(prefs, "prefsKeyUrlForPath_$path"))
        } else {
            // Built once, so that every progress update reuses the same builder.
            val notificationBuilder = buildNotificationDefaults(
                id = path,
                text = progressText,
                progress = 0,
                indeterminate = true,
                ongoing = true
            )

            // Starting at -1 makes the first callback always update, even at 0%. For example,
            // progress 0.456 becomes 45, and a later 0.459 also becomes 45, so that update is
            // skipped.
            var lastPercentage = -1
            uploadFileToS3Defaults(
                service = this,
                file = file,
                folder = folder,
                resumable = isResumable,
                uploadUrl = uploadUrl,
                onProgress = { progress ->
                    (progress * 100f).toInt().let { percentage ->
                        if (percentage != lastPercentage) {
                            buildNotificationDefaults(
                                id = path,
                                text = progressText,
                                progress = percentage,
                                silent = false,
                                ongoing = true,
                                showCancel = true,
                                builder = notificationBuilder
                            )

                            lastPercentage = percentage
                        }
                    }

                    !isPendingUri(path)
                },
                onState = { state, url, _, _ ->
                    when (state) {
                        FileUpload.COMPLETED -> {
                            // If a cancel arrives before completion, the result is dropped:
                            // nothing is stored and onSuccess is not called.
                            if (!cancelUpload(path)) {
                                val editor = Prefs.edit(prefs)

                                // Remember the name for the URL
                                if (progressEvent != null || successEvent != null || cancelEvent != null)
                                    // The name is stored only when at least one event command is
                                    // configured.
                                    editor.putString("prefsKeyNameForUrl_$url", name)

                                // Remember the local path for the URL
                                if (!prefs.contains("prefsKeyPdfFilePathForUrl_$url"))
                                    // The first local path recorded for a URL is kept. getFile
                                    // later reads this key to reuse that local copy.
                                    editor.putString("prefsKeyPdfFilePathForUrl_$url", path)
                                // This path-to-URL entry is what makes the cache hit in the
                                // existing-upload branch work.
                                editor.putString("prefsKeyUrlForPath_$path", url)
                                // commit writes synchronously, so the entries exist before
                                // onSuccess runs.
                                editor.commit()

                                hideNotification(path, stopForeground = false)

                                onSuccess(url)
                            }
                        }

                        FileUpload.FAILED -> {
                            onFailure?.invoke("upload_failed")
                            // Unlike the missing-file case, the original intent is passed along as
                            // the retry intent.
                            notifyFailureWithHint(intent, path)
                        }

                        FileUpload.CANCELED -> {
                            cancelUpload(path)
                        }

                        else -> {}
                    }
                }
            )
        }
    }

    open val tempFolder
        get() = File(ThemeUtils.tempDir, "temp_content_uri_folder")

    /**
     * The lookup order is: a stored local copy for a network "item" URL, then "item" as a file
     * path, then the intent's data, copied into tempFolder. The callback receives null when none
     * of these apply.
     */
    fun Intent.getFile(userPrefs: SharedPreferences = getUserPrefs(), callback: (File?) -> Unit) {
        val uri = getStringExtra("item")?.nullIfEmpty()

        // Use the local file stored for this URL, if there is one
        val f = if (uri?.isNetworkFileUrl() == true) {
            "prefsKeyPdfFilePathForUrl_$uri".let { prefsKey ->
                File(Prefs.getString(userPrefs, prefsKey))
            }
        } else {
            null
        }

        val intentUri = data

        if (f != null && f.exists()) {
            callback(f)
        } else if (uri != null && File(uri).exists()) {
            callback(File(uri))
        } else if (intentUri == null) {
            callback(null)
        } else {
            // An empty data path is treated the same as no path.
            val path = intentUri.path?.takeIf { it.isNotEmpty() }

            if (path == null) {
                callback(null)
            } else {
                // The notification id and the cancel key prefer the "item" extra over the data
                // path.
                val p = uri ?: path
                val file = File(path)
                val displayName = file.name

                val notificationBuilder = buildNotificationDefaults(
                    id = p,
                    text = ThemeUtils.formatString(R.string.fetching_file_s, displayName),
                    progress = 0,
                    indeterminate = true,
                    ongoing = true
                )

                this@FileUploadService.fileFrom(
                    this,
                    tempContentUriFolder = tempFolder,
                    onDocumentNameFound = { _, name ->
                        buildNotificationDefaults(
                            id = p,
                            text = ThemeUtils.formatString(R.string.fetching_file_s, name),
                            progress = 0,
                            indeterminate = true,
                            ongoing = true,
                            showCancel = true,
                            builder = notificationBuilder
                        )
                    }
                ) { _, f, newPath ->
                    if (!cancelUpload(p)) {
                        // Records where the copied file ended up, keyed by the original data path.
                        Prefs.putString(userPrefs, "prefsKeyOriginalPathForPath_$path", newPath)

                        callback(f)
                    }
                }
            }
        }
    }

    /**
     * Each intent leads to a resolved file, then an upload, then a success event.
     */
    override fun processIntent(intent: Intent) =
        intent.getFile { file ->
            upload(intent, file) { url ->
                hideNotification(url, stopForeground = true)

                // upload reaches onSuccess only when the file was non-null. The event is posted on
                // the UI thread with the file name as its description.
                if (successEvent != null) {
                    runOnUiThread {
                        Event(
                            successEvent!!,
                            url,
                            description = file!!.name,
                            payload = intent.extras
                        ).post()
                    }
                }
            }
        }
}
