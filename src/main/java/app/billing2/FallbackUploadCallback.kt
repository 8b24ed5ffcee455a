/*
 * Turns the fallback upload's outcome into one call to the shared finish routine. A network
 * failure, a non-success status, a null or empty body, a non-JSON body, or JSON without a
 * non-empty "key" is logged and reported as FAILED, with the file type and id passed as the two
 * strings. On success the key becomes the last path segment of the host URL. The result is then
 * reported as COMPLETED with that URL and the key.
 */
package app.billing2

import app.resources.EnvironmentConfig
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.FileUpload
import com.dorderio.app.utilities.onFallbackUploadFinished
import com.dorderio.app.utilities.reportUploadError
import com.dorderio.app.utilities.toLoggableUrl
import kotlin.jvm.internal.Ref
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject
import com.dorderio.core.util.Logger2

class FallbackUploadCallback(
    private val uploadTag: String,
    private val fileType: String?,
    private val fileId: String?,
    private val cancelled: Ref.BooleanRef,
    private val callRef: Ref.ObjectRef<okhttp3.Call?>,
    private val onComplete: ((FileUpload, url: String?, key: String?, withBranding: Boolean?) -> Unit)?,
    private val file: File,
    private val folder: String?
) : okhttp3.Callback {

    override fun onFailure(call: okhttp3.Call, e: IOException) {
        reportUploadError(e, uploadTag, true)

        onFallbackUploadFinished(cancelled, callRef, uploadTag, onComplete, file, FileUpload.FAILED, fileType.orEmpty(), fileId.orEmpty())
    }

    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        // The body is read into a string once, because it is needed for both the error logs and
        // JSON parsing.
        val body: String? = response.body?.string()
        if (!response.isSuccessful) {
            Logger2.logException(Exception("Fallback upload failed with error, ${response.message} for $uploadTag: ${body.toSafeHtmlString()}"))

            onFallbackUploadFinished(cancelled, callRef, uploadTag, onComplete, file, FileUpload.FAILED, fileType.orEmpty(), fileId.orEmpty())
            return
        }

        if (body.isNullOrEmpty()) {
            // The log says whether the body was null or only empty.
            Logger2.logException(Exception("Fallback upload failed with error, ${if (body == null) "null" else "empty"} response body for $uploadTag: ${body.toSafeHtmlString()}"))

            onFallbackUploadFinished(cancelled, callRef, uploadTag, onComplete, file, FileUpload.FAILED, fileType.orEmpty(), fileId.orEmpty())
            return
        }

        try {
            val json = JSONObject(body)

            // optString gives an empty string when "key" is missing, which sends the response down
            // the failure branch.
            val foundKey = json.optString("key")
            if (foundKey.isNotEmpty()) {
                val contentUrl = EnvironmentConfig.getVirginiaHost().replaceAfterLast('/', foundKey)
                // Only uploads to the crash-screenshots folder pass their URL through
                // toLoggableUrl. All other folders get the raw URL.
                val loggableUrl = if (this.folder == "crash-screenshots") contentUrl.toLoggableUrl() else contentUrl

                AnalyticsLogger.logEventSimple("Fallback upload", true, true)
                onFallbackUploadFinished(cancelled, callRef, uploadTag, onComplete, file, FileUpload.COMPLETED, loggableUrl, foundKey)
            } else {
                Logger2.logException(Exception("Fallback upload failed with error, no key for $uploadTag: ${body.toSafeHtmlString()}"))

                onFallbackUploadFinished(cancelled, callRef, uploadTag, onComplete, file, FileUpload.FAILED, fileType.orEmpty(), fileId.orEmpty())
            }
        } catch (e: JSONException) {
            Logger2.logException(Exception("Fallback upload failed with error, body is not a json for $uploadTag: ${body.toSafeHtmlString()}"))

            onFallbackUploadFinished(cancelled, callRef, uploadTag, onComplete, file, FileUpload.FAILED, fileType.orEmpty(), fileId.orEmpty())
        }
    }
}
