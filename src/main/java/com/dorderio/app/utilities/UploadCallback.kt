/*
 * Handles the result of an upload call made through OkHttp. A successful response, if the upload
 * was not cancelled, is reported as COMPLETED through onInternalUploadFinished. A network failure
 * or a non-success response, if not cancelled, is logged and the same file is retried with
 * startDirectUpload, using all of the original parameters.
 */
package com.dorderio.app.utilities

import com.dorderio.app.network.toSafeHtmlString
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.logError
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException

class UploadCallback(
    private val cancelled: Ref.BooleanRef, private val logPath: String, private val completed: Ref.BooleanRef,
    private val targetUrl: String, private val authToken: String, private val fileKey: String, private val file: File,
    private val mediaType: String, private val extraData: String, private val ticketId: String, private val subject: String,
    private val comment: String, private val email: String?, private val progress: Ref.FloatRef,
    private val shouldContinue: ((Float) -> Boolean)?,
    private val onResult: ((FileUpload, String, String, Boolean) -> Unit)?, private val call: Ref.ObjectRef<Call?>
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // After a cancel, a failure is ignored completely, with no log and no retry.
        if (!cancelled.element) {
            reportUploadError(e, logPath, false)

            // The retry gets the shared call holder this.call, not the finished call argument.
            startDirectUpload(completed, targetUrl, authToken, fileKey, file, mediaType, logPath, extraData, ticketId, subject, comment, email, progress, shouldContinue, onResult, this.call)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response, including the body that is read below for the error message.
        response.use {
        if (!cancelled.element && response.isSuccessful) {
            onInternalUploadFinished(completed, cancelled, logPath, onResult, file, FileUpload.COMPLETED, fileKey, targetUrl)
        } else if (!cancelled.element) {
            // The log records the HTTP code, the log path and the body text passed through
            // toSafeHtmlString.
            logError(Exception("Upload failed with error, ${response.code} for $logPath: ${response.body?.string().toSafeHtmlString()}"))

            startDirectUpload(completed, targetUrl, authToken, fileKey, file, mediaType, logPath, extraData, ticketId, subject, comment, email, progress, shouldContinue, onResult, this.call)
        }
        }
    }
}
