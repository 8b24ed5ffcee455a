package pdf

import com.dorderio.app.model.FileAction
import com.google.gson.annotations.SerializedName

/**
 * The state of a PDF import, stored as JSON under prefsKeyPdfImportStatus; the field names are
 * those of the app.model.UploadNotification that other screens read from the same key.
 */
class PdfImportStatus(
    @SerializedName("event") val command: String,
    @SerializedName("uri") val url: String,
    @SerializedName("notificationId") val notificationId: Int,
    @SerializedName("progress") val progress: Int,
    @SerializedName("indeterminate") val indeterminate: Boolean,
    @SerializedName("expectUserAction") val expectUserAction: Boolean,
    @SerializedName("status") val status: String,
    @SerializedName("action") val action: FileAction? = null,
    @SerializedName("projectId") val projectId: String? = null
) {
    /** The import is still running: neither finished nor waiting for the user. */
    val isActive: Boolean
        get() = progress < 100 && !expectUserAction

    /**
     * The text shown in logs leaves out indeterminate and expectUserAction, so whether isActive
     * holds cannot be read from it when progress is below 100.
     */
    override fun toString() = "PdfImportStatus(command=$command, url=$url, notificationId=$notificationId, progress=$progress, status=$status, action=$action, projectId=$projectId)"
}
