/*
 * Streams a file as an OkHttp request body in reads of up to 2048 bytes. Progress runs from a
 * starting fraction up to 1 and goes to an optional callback after each read. If the callback
 * returns false, writing stops early. The shared finish routine is then called with a CANCELED
 * status, the upload URL and key, the shared cancel flag and the call reference.
 */
package app.billing2

import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.onFallbackUploadFinished
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.File
import java.util.Locale
import com.dorderio.core.util.Logger2

class FallbackUploadBody(
    private val file: File,
    private val mimeType: String,
    private val uploadUrl: String,
    private val uploadKey: String,
    private val progressStart: Float,
    private val uploadTag: String,
    private val onProgress: ((progress: Float) -> Boolean)?,
    private val cancelled: Ref.BooleanRef,
    private val callRef: Ref.ObjectRef<okhttp3.Call?>,
    private val onComplete: ((FileUpload, url: String?, key: String?, withBranding: Boolean?) -> Unit)?
) : RequestBody() {

    override fun contentType() = mimeType.toMediaTypeOrNull()

    override fun contentLength() = file.length()

    override fun writeTo(sink: BufferedSink) {
        // This local flag shadows the constructor's cancel flag, which is why the finish call
        // below uses this.cancelled.
        var cancelled = false
        file.source().use { source ->
            val bufferSizeBytes = 2048

            var totalBytesWritten = 0L
            run {
                var numberOfBytesRead = source.read(sink.buffer, bufferSizeBytes.toLong())
                while (numberOfBytesRead != -1L) {
                    totalBytesWritten += numberOfBytesRead

                    val remainingProgress = 1f - progressStart
                    val completedProgress = totalBytesWritten.toFloat() / contentLength()
                    // With progressStart 0.2 and half the file written, progress is 0.2 + 0.8 ×
                    // 0.5 = 0.6, logged as "60.00".
                    val progress = progressStart + remainingProgress * completedProgress
                    val progressStr = String.format(Locale.US, "%.2f", progress * 100f)
                    Logger2.v("Fallback upload progress: $progressStr% : $uploadTag")

                    sink.flush()

                    if (onProgress?.invoke(progress) == false) {
                        cancelled = true
                        // This leaves only the run block, so use still closes the file source
                        // before the cancel is reported.
                        return@run
                    }

                    numberOfBytesRead = source.read(sink.buffer, bufferSizeBytes.toLong())
                }
            }
        }

        if (cancelled) {
            onFallbackUploadFinished(this.cancelled, callRef, uploadTag, onComplete, file, FileUpload.CANCELED, uploadUrl, uploadKey)
        }
    }
}
