/*
 * Uploads a local file to an S3 bucket using a POST policy that the server signs, and falls back
 * to a direct multipart upload to the file server when signing fails. uploadFileToS3 copies the
 * file into the cache directory and fetches the config when no S3 key is stored. It then has the
 * policy signed and enqueues the OkHttp call, returning the final URL at once while the transfer
 * runs in the background. The S3 path and the fallback share Ref holders (done,
 * fallbackInProgress, call, progressValue), so once the fallback starts the S3 path stops
 * reporting. Each finish helper reports at most once per ref and then deletes the cached copy. The
 * other helpers map extensions to MIME types, classify timeouts, rewrite URLs for logs and wrap a
 * file's bytes in HTML.
 */
@file:JvmName("FileUploadKt")

package com.dorderio.app.utilities

import android.content.Context
import okhttp3.Call
import okhttp3.MultipartBody
import okhttp3.Request
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.isTempContentFile
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.toLowerUs
import app.resources.EnvironmentConfig
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.ObjectRef
import logging.logDebug
import com.dorderio.core.util.logError
import logging.logWarning
import logging.tryNoLog
import org.json.JSONArray
import org.json.JSONObject
import storage.CACHE_DIRECTORY
import androidx.core.view.get
import com.dorderio.app.utilities.prefs
import com.dorderio.core.util.set
import app.billing2.AnalyticsLogger
import app.billing2.Defaults
import app.billing2.FallbackUploadBody
import app.billing2.FallbackUploadCallback
import java.io.File
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Formats instants as UTC ISO-8601 with milliseconds and a literal Z, the form used for the signed
 * policy's expiration.
 */
val isoDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}

/**
 * Wraps the failure in a new exception whose message says which path failed ("Fallback upload
 * failed..." or "Upload failed..."), keeping e as its cause. A timeout, judged on e or its direct
 * cause, is logged as a warning and stamps the current time under a per-path preference key.
 * Anything else is logged as an error.
 */
fun reportUploadError(e: Exception, msg: String, isInternalBucketFallback: Boolean) {
    val ex = Exception(
        "${if (isInternalBucketFallback) "Fallback u" else "U"}pload failed with error: $msg", e
    )
    if (e.isTimeoutError || e.cause?.isTimeoutError == true) {
        prefs(null).edit().putLong(if (isInternalBucketFallback) "prefsKeyLastInternalTimeout" else "prefsKeyLastS3Timeout", System.currentTimeMillis()).apply()
        logWarning(ex)
    } else
        logError(ex)
}

/**
 * Reports the end of a fallback upload at most once: the first call sets cancelled to true, and
 * later calls with the same ref do nothing. An unfinished transfer has its call cancelled, and a
 * FAILED state also sends an analytics event. Completion receives isInternalBucketFallback = true
 * before the cached copy is deleted.
 */
fun onFallbackUploadFinished(
    cancelled: BooleanRef,
    call: ObjectRef<Call?>,
    logPath: String,
    completion: ((FileUpload, url: String, bucket: String, isInternalBucketFallback: Boolean) -> Unit)?,
    cachedFile: File,
    upload: FileUpload,
    bucketUrl: String,
    bucket: String,
) {
    if (!cancelled.element) {
        cancelled.element = true
        if (upload != FileUpload.COMPLETED)
            call.element?.cancel()
        logDebug("Transfer state for $logPath: $upload")
        if (upload == FileUpload.FAILED)
            AnalyticsLogger.logEventSimple("Fallback upload failed", true, true)
        completion?.invoke(upload, bucketUrl, bucket, true)
        deleteCachedFile(cachedFile, logPath)
    }
}

/**
 * Reports the end of the signed S3 upload once, and only while no fallback runs. uploadFileToS3
 * passes fallbackInProgress as cancelled, so once startDirectUpload sets it, this path stays
 * silent. done blocks a second report from the same path, and completion gets
 * isInternalBucketFallback = false.
 */
fun onInternalUploadFinished(
    cancelled: BooleanRef,
    done: BooleanRef,
    logPath: String,
    completion: ((upload: FileUpload, bucketUrl: String, bucket: String, isInternalBucketFallback: Boolean) -> Unit)?,
    cachedFile: File,
    upload: FileUpload,
    bucketUrl: String,
    bucketInternal: String,
) {
    if (!cancelled.element && !done.element) {
        done.element = true
        logDebug("Transfer state for $logPath: $upload")
        completion?.invoke(upload, bucketUrl, bucketInternal, false)
        deleteCachedFile(cachedFile, logPath)
    }
}

/**
 * Moves an upload to a direct multipart POST to the file server. fallbackInProgress is set first,
 * which mutes onInternalUploadFinished for the S3 path. The new call gets its own done and call
 * refs, which are shared by FallbackUploadBody and FallbackUploadCallback. The caller's completion
 * is adapted so that null URLs and keys become empty strings and a null internal flag becomes
 * false.
 */
fun startDirectUpload(
    fallbackInProgress: BooleanRef,
    bucketInternal: String,
    path: String,
    bucketUrl: String,
    cachedFile: File,
    bucket: String,
    logPath: String,
    fileName: String,
    mimeType: String?,
    userId: String,
    userHash: String,
    serverProjectId: String?,
    progressValue: FloatRef,
    progress: ((percent: Float) -> Boolean)?,
    completion: ((upload: FileUpload, bucketUrl: String, bucket: String, isInternalBucketFallback: Boolean) -> Unit)?,
    call: ObjectRef<Call?>,
) {
    fallbackInProgress.element = true
    // Outside production and staging, the key is rebuilt from the path with a virginia prefix and
    // the URL from the virginia host; for example, path /docs/guest/h-1.png gives the key
    // virginia/docs/guest/h-1.png.
    val currentBucketInternal = if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) bucketInternal else "virginia$path"
    val currentBucketUrl = if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) bucketUrl else "${EnvironmentConfig.getVirginiaHost()}$path"
    // Snapshot of the progress the S3 attempt has recorded so far, handed to the fallback body.
    val transferred = progressValue.element
    val url = if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) {
        "https://files-server.example/pdfandimage/versionphoto/directupload"
    } else {
        "https://dev-server.example/testing/versionphoto/directupload"
    }
    val callInternal = ObjectRef<Call?>()
    val doneInternal = BooleanRef()
    val internalRequest = Request.Builder().apply {
        url(url)
        tag(currentBucketInternal)

        method(
            "POST",
            MultipartBody.Builder().run {
                setType(MultipartBody.FORM)
                // The user hash is sent as project_id when no server project id is given, and path
                // joins the bucket argument (the folder, when called from uploadFileToS3) with the
                // user id.
                addFormDataPart("project_id", serverProjectId ?: userHash)
                addFormDataPart("path", "$bucket/$userId")
                addPart(MultipartBody.Part.createFormData(
                    "userfile",
                    fileName,
                    FallbackUploadBody(
                        cachedFile, mimeType ?: "application/octet-stream", currentBucketUrl, currentBucketInternal, transferred, logPath, progress, doneInternal, callInternal,
                        completion?.let { done -> { upload, url, key, internal -> done(upload, url.orEmpty(), key.orEmpty(), internal == true) } }
                    )
                ))

                build()
            }
        )
    }.build()
    val newCall = FileUpload.getHttpClient().newCall(internalRequest)
    newCall.enqueue(
        FallbackUploadCallback(
            logPath,
            currentBucketUrl,
            currentBucketInternal,
            doneInternal,
            callInternal,
            completion?.let { done -> { upload, url, key, internal -> done(upload, url.orEmpty(), key.orEmpty(), internal == true) } },
            cachedFile,
            bucket
        )
    )
    // The body and callback reach this call through callInternal, which is filled in after
    // enqueue.
    callInternal.element = newCall
    call.element?.cancel() // The fallback has started, so the main S3 call is no longer needed
}

/**
 * Looks up the lower-cased extension in Defaults.mimeTypeMap and gives null for unknown
 * extensions; JvmName fixes the getter's name as seen from Java.
 */
@get:JvmName("mimeTypeForExtension")
val String.mimeTypeForExtension: String?
    get() = Defaults.mimeTypeMap.get(toLowerUs())

/**
 * Counts host-resolution failures and socket timeouts as timeouts, and also any throwable whose
 * message contains RequestTimeout.
 */
val Throwable.isTimeoutError: Boolean get() =
    this is UnknownHostException || this is SocketTimeoutException || message?.contains("RequestTimeout") == true

/**
 * Turns an upload URL into what logs may show. Non-http strings, and every URL outside production
 * and staging, pass through unchanged. PDF and crash-screenshot URLs on the virginia host become
 * dashboard links. Any other URL is replaced by originalUrl, followed by a stored PDF file path
 * when one was saved for that URL.
 */
fun resolveLogUrl(url: String, originalUrl: String): String = if (!url.startsWith("http", true) || (!EnvironmentConfig.isProduction && !EnvironmentConfig.isStaging)) {
    url
} else {
    when {
        // The part after the prefix is kept and /pdf is appended, so <virginia host>/pdf/u1/a.pdf
        // becomes .../groove/u1/a.pdf/pdf; crash screenshots get /log in the same way.
        url.startsWith("${EnvironmentConfig.getVirginiaHost()}/pdf/") -> "http://dev-server.example/dashboard/newadmin/webapp/groove/${url.drop("${EnvironmentConfig.getVirginiaHost()}/pdf/".length)}/pdf"
        url.startsWith("${EnvironmentConfig.getVirginiaHost()}/crash-screenshots/") -> "http://dev-server.example/dashboard/newadmin/webapp/groove/${url.drop("${EnvironmentConfig.getVirginiaHost()}/crash-screenshots/".length)}/log"
        else -> prefs(null).getString("prefsKeyPdfFilePathForUrl_$url$pdfFilePathKeySuffix").let { if (it.isNotEmpty()) "$originalUrl : $it" else originalUrl }
    }
}

fun deleteCachedFile(cachedFile: File, logPath: String) {
    if (cachedFile.parent.orEmpty().contains(CACHE_DIRECTORY.path)) {
        // Only copies made in the cache directory are removed
        logDebug("REMOVING FILE: $logPath")
        // deleteRecursively also clears a directory if one is passed as cachedFile.
        cachedFile.deleteRecursively()
        // Then tries to remove the parent folder as well; File.delete only removes an empty
        // directory, and tryNoLog swallows any exception.
        if (cachedFile.parentFile?.isDirectory == true)
            tryNoLog { cachedFile.parentFile!!.delete() }
    }
}

/**
 * Starts an upload and returns the file's final URL right away, or null when the local copy cannot
 * be made. The outcome arrives later through completion. A progress callback that returns false
 * before the signed upload starts cancels it. retryUserHash is set only by the retry after a
 * config fetch.
 */
fun Context.uploadFileToS3(
    file: File,
    folder: String,
    logUrl: Boolean = true,
    confirmedExtension: String? = null,
    projectId: String? = null,
    bucket: String = EnvironmentConfig.getRegionHost(),
    bucketIdent: String = if (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging) "virginia" else "singapore",
    progress: ((percent: Float) -> Boolean)? = null,
    retryUserHash: String? = null,
    completion: ((upload: FileUpload, url: String, bucket: String, isInternalBucketFallback: Boolean) -> Unit)? = null,
): String? {
    val s3Key = prefs(null).getString("s3_key")
    // Qualified: inside a Context, getUserId() would be the framework's own (Int) user id.
    val userId = com.dorderio.app.utilities.getUserId().ifEmpty { "guest" }
    // The UUID is only a default for a missing preference and is not saved here, so a user with no
    // stored hash gets a new one on each call.
    val hash = prefs(null).getString("user_hash", UUID.randomUUID().toString())!!
    // The timestamp makes each file name unique even for the same user, so repeated uploads never
    // reuse a key.
    // A retry after the config fetch is given the first call's hash and time, so it uploads to the
    // URL that call returned.
    val userHash = retryUserHash ?: "$hash-${System.currentTimeMillis()}" // The user's hash plus the current time in milliseconds
    // A confirmed extension is used when it maps to a type; otherwise the file's own extension is
    // used, and unknown types fall back to application/octet-stream.
    val mimeType = if (confirmedExtension == null)
        file.extension.mimeTypeOrDefault
    else
        confirmedExtension.mimeTypeForExtension ?: file.extension.mimeTypeOrDefault
    // The name takes confirmedExtension whenever one is given, even if its MIME type was unknown;
    // a file without an extension gives a name without one.
    val dotExtension = if (confirmedExtension == null)
        if (file.extension.isNotEmpty()) ".${file.extension}" else ""
    else
        ".$confirmedExtension"
    val fileName = "$userHash$dotExtension"
    // getValue throws if bucketIdent has no endpoint entry; the endpoint template is filled with
    // bucket.
    val region = Defaults.s3Endpoint.getValue(bucketIdent).format(bucket)

    // The endpoint's last path segment is the start of the key, the rest is the base URL
    val baseUrl = region.substringBeforeLast('/')
    val baseKey = "/$folder/$userId/$fileName"
    val key = region.substringAfterLast('/') + baseKey

    // In production and staging, crash screenshots get a dashboard log URL instead of the bucket
    // URL; the object key stays the same.
    val url = if (folder == "crash-screenshots" && (EnvironmentConfig.isProduction || EnvironmentConfig.isStaging)) {
        "http://dev-server.example/dashboard/newadmin/webapp/groove/$userId/$fileName/log"
    } else {
        "$baseUrl/$key"
    }

    var cachedFile = file
    // A file not recognised as a temp content file is copied into the cache under the upload name,
    // so the upload works on a copy that deleteCachedFile may remove later. copyTo without
    // overwrite fails if that name already exists.
    if (!file.isTempContentFile(null)) {
        try {
            cachedFile = File(CACHE_DIRECTORY, fileName)
            file.copyTo(cachedFile, false)
        } catch (e: Throwable) {
            logError(e)
            completion?.let {
                // The failure is reported through runDelayed, with isInternalBucketFallback false,
                // and the null return tells the caller that no upload started.
                runDelayed(10) { it.invoke(FileUpload.FAILED, url, key, false) }
            }
            return null
        }
    }

    // With logUrl false, logs name the local path instead of the URL.
    val logPath = if (logUrl) url else cachedFile.path

    // State shared by the request bodies, the callbacks and startDirectUpload: the progress so
    // far, the active S3 call, whether the S3 path has reported, and whether the fallback has
    // taken over.
    val progressValue = FloatRef()
    val call = ObjectRef<Call?>()
    val done = BooleanRef()
    val fallbackInProgress = BooleanRef()

    if (s3Key.isEmpty()) {
        // No S3 key yet: fetch the config and retry once it has one
        fetchConfig({ ok ->
            // The fetched config stores its key in the preferences read above.
            if (ok && prefs(null).getString("s3_key").isNotEmpty()) {
                // The retry reads the new key from preferences; without one it reports failure
                // instead of looping.
                // It copies the file again under the same name, so this call's copy goes first.
                if (cachedFile != file) cachedFile.delete()
                uploadFileToS3(file, folder, logUrl, confirmedExtension, projectId, bucket, bucketIdent, progress, userHash, completion)
            } else {
                // A failed fetch is reported without logging here; only a fetch that succeeds but
                // gives no key logs an error.
                if (ok)
                    logError(Exception("Unable to upload file, S3 access key missing from config!"))
                completion?.let {
                    runDelayed(10) { it.invoke(FileUpload.FAILED, url, key, false) }
                }
            }
        })
    } else {
        // Ask the server to sign the upload policy
        val joParams = JSONObject(
            mapOf(
                "expiration" to isoDateFormat.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.time),
                "conditions" to JSONArray(
                    listOf(
                        JSONObject(mapOf("bucket" to bucket)),
                        JSONObject(mapOf("Content-Type" to mimeType)),
                        JSONObject(mapOf("Cache-Control" to "max-age=315360000")), // 315,360,000 seconds = 10 years
                        JSONObject(mapOf("acl" to "public-read")),
                        JSONObject(mapOf("success_action_status" to "200")),
                        JSONObject(mapOf("key" to key)),
                        JSONArray(listOf("content-length-range", 0, 150000000))
                    )
                )
            )
        )
        logDebug("Signing upload: $logPath")
        // The server signs joParams, and a progress dialog is shown unless the app is in silent
        // mode. The policy expires one day ahead and caps uploads at 150,000,000 bytes.
        FirestarterK<JSONObject>(this, "upload", joParams.toRequestBody(), showProgress = !isSilentMode(), completion = {
            if (it.result == null) {
                logWarning("Could not sign upload, ${it.message}: $logPath")
                // Signing failed, so the file goes to the file server instead; the fallback
                // receives the plain stored hash, not the timestamped userHash.
                startDirectUpload(fallbackInProgress, key, baseKey, url, cachedFile, folder, logPath, fileName, mimeType, userId, hash, projectId, progressValue, progress, completion, call)
            } else if (progress?.invoke(0f) == false) {
                onInternalUploadFinished(fallbackInProgress, done, logPath, completion, cachedFile, FileUpload.CANCELED, url, key)
            } else {
                logDebug("Starting signed upload: $logPath")
                val s3Request = Request.Builder().apply {
                    url(baseUrl)
                    tag(key)
                    method("POST",
                        MultipartBody.Builder().run {
                            setType(MultipartBody.FORM)
                            addFormDataPart("Content-Type", mimeType)
                            addFormDataPart("Cache-Control", "max-age=315360000")
                            addFormDataPart("acl", "public-read")
                            addFormDataPart("success_action_status", "200")
                            addFormDataPart("key", key)
                            addFormDataPart("AWSAccessKeyId", s3Key)
                            // policy and signature come from the signing response, and getString
                            // throws if either one is missing.
                            addFormDataPart("policy", it.result!!.getString("policy"))
                            addFormDataPart("signature", it.result!!.getString("signature"))
                            addPart(
                                MultipartBody.Part.createFormData("file", fileName, ProgressRequestBody(cachedFile, mimeType, url, key, progressValue, logPath, progress, fallbackInProgress, done) { upload, url, key, internal -> completion?.invoke(upload, url.orEmpty(), key.orEmpty(), internal) })
                            )
                            build()
                        }
                    )
                }.build()
                val newCall = FileUpload.getHttpClient().newCall(s3Request)
                // UploadCallback receives done together with the same state and arguments that the
                // fallback call above takes.
                newCall.enqueue(UploadCallback(done, logPath, fallbackInProgress, key, baseKey, url, cachedFile, folder, fileName, mimeType, userId, hash, projectId, progressValue, progress, completion, call))
                // Stored so that startDirectUpload can cancel this call once the fallback starts.
                call.element = newCall
            }
        })
    }

    // Returned before signing or the upload completes; the caller learns the outcome only through
    // completion.
    return url
}

/**
 * Writes a copy of this file, under the same name, to a temp folder in the cache, wrapped in a
 * minimal HTML document, and returns it. On any error it logs and returns the original file. The
 * bytes are copied raw between the opening and closing tags.
 */
fun File.wrapContentInHtml(): File {
    val dir = File(CACHE_DIRECTORY, "temp_content_uri_folder").apply { mkdirs() }
    val html = try {
        val html = File(dir, name).apply { delete() }
        html.outputStream().use {
            it.write("<!DOCTYPE html><body>".toByteArray())
            inputStream().use { fis -> fis.copyTo(it) }
            it.write("</body>".toByteArray())
        }
        html
    } catch (e: Throwable) {
        logError(e)
        return this
    }

    return html
}

/**
 * For URLs that resolveLogUrl cannot map, logs show -URL hidden-, plus any stored PDF path.
 */
fun String.toLoggableUrl() = resolveLogUrl(this, "-URL hidden-")

/**
 * Never null: unknown extensions become application/octet-stream.
 */
val String.mimeTypeOrDefault: String get() =
    mimeTypeForExtension ?: "application/octet-stream"
