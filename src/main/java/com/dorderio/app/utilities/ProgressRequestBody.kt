/*
 * Streams a file as an OkHttp request body and reports upload progress as it goes. Each chunk read
 * goes into the sink's buffer and is flushed. The fraction sent so far is then written into the
 * shared progress holder and logged, and the optional shouldContinue check runs. If that check
 * returns false, the loop stops and the upload is reported through onUpdate as CANCELED. writeTo
 * itself reports only this cancelled case.
 */
package com.dorderio.app.utilities

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.log
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File
import java.util.Locale

class ProgressRequestBody(
    private val file: File, private val mediaType: String, private val fileName: String?, private val uploadId: String?,
    private val progress: Ref.FloatRef, private val label: String?, private val shouldContinue: ((Float) -> Boolean)?,
    private val cancelled: Ref.BooleanRef, private val uploading: Ref.BooleanRef,
    private val onUpdate: (FileUpload, String?, String?, Boolean) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = mediaType.toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        var interrupted = false

        file.source().use { source ->
            var totalBytesRead = 0L
            // Each read moves at most 2048 bytes into the sink's buffer, and read returns -1 at
            // end of file.
            val bufferSize = 2048L

            var bytesRead = source.read(sink.buffer, bufferSize)

            loop@ while (bytesRead != -1L) {
                totalBytesRead += bytesRead
                // The fraction is bytes sent over the file length; for a 4096-byte file, the first
                // full chunk gives 0.5, which is logged as "50.00%".
                progress.element = totalBytesRead.toFloat() / contentLength()

                var twoDecimals = String.format(Locale.US, "%.2f", progress.element * 100)
                val message = "Upload progress: $twoDecimals% : $label"
                log(message)

                // Flushing after every chunk makes the progress figure follow the bytes actually
                // pushed out, not just buffered.
                sink.flush()

                val currentProgress = progress.element

                // If there is any listener and it doesn't allow us to continue, we'll need to stop
                if (currentProgress <= 1f && shouldContinue?.invoke(currentProgress) == false) {
                    interrupted = true
                    break@loop
                }

                bytesRead = source.read(sink.buffer, bufferSize)
            }
        }

        // The source is already closed here, since the use block has ended before the cancellation
        // is reported.
        if (interrupted)
            onInternalUploadFinished(cancelled, uploading, label.orEmpty(), { upload, url, key, internal -> onUpdate(upload, url, key, internal) }, file, FileUpload.CANCELED, fileName.orEmpty(), uploadId.orEmpty())
    }
}
