package shared

import app.util.ThemeUtils
import com.dorderio.app.utilities.App
import org.json.JSONArray

/** The name of the PDF editor app, as the setup screens of the PDF flavour show it. */
val pdfAppName: String
    get() = App.PDF_EDITOR.label

/**
 * The parts of the flavour in the application id after "com.dorderio.", e.g. ["watt", "grids"]
 * for com.dorderio.watt.grids; null for the main app.
 */
fun flavorParts(): List<String>? =
    ThemeUtils.packageName.takeIf { it.startsWith("com.dorderio.") }
        ?.removePrefix("com.dorderio.")
        ?.split('.')
        ?.filter { it.isNotEmpty() }
        ?.takeIf { it.isNotEmpty() }

/**
 * Analytics events and endpoint attributes that could not be sent yet; they go with the next
 * event. Also the lock of the session values they are sent with.
 */
object PendingAnalytics {
    /**
     * JSONArray is not synchronized, so reads and writes go under this object, which serves as the
     * lock.
     */
    var events = JSONArray()
    /**
     * A LinkedHashMap keeps the attributes in the order they were added.
     */
    val endpointAttributes: MutableMap<String, Any> = LinkedHashMap()
}
