package app.model

import androidx.annotation.StringRes
import app.util.ThemeUtils
import app.util.getResourceId
import com.dorderio.app.model.Size
import com.dorderio.core.util.normalized
import com.dorderio.core.util.optStringOrNull
import org.json.JSONObject

/**
 * A standard paper size of the creation config ("standard_sizes"): [enabled] when it is offered
 * in the custom format creator ("in_custom"); [nameId] is the server's string id.
 */
class FormatOption(
    val id: String,
    val name: String,
    @StringRes val stringId: Int,
    @JvmField val size: Size,
    @JvmField val unit: String,
    @JvmField val enabled: Boolean,
    val nameId: String?
) {
    /**
     * "format", "width", "height" and "unit" are required: getString and getDouble throw
     * JSONException when they are missing. "name" falls back to the normalized format key, and
     * "in_custom" to false. stringId comes from the resource named "formatstandardtype" plus the
     * format key, and getTitle treats 0 as no string.
     */
    constructor(f: JSONObject) : this(
        f.getString("format"),
        f.optString("name", f.getString("format").normalized),
        getResourceId("formatstandardtype${f.getString("format")}", "string"),
        Size(f.getDouble("width"), f.getDouble("height")),
        f.getString("unit"),
        f.optBoolean("in_custom"),
        optStringOrNull("string_id", null, f)
    )

    /**
     * The translated name when the app has a string for this size, else the server's name.
     */
    fun getTitle(): String = if (stringId != 0) ThemeUtils.getString(stringId) else name
}
