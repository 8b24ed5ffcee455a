/*
 * Converts android.graphics.RectF to and from a JSON object with float left, top, right and bottom
 * members, in the same shape as the integer Rect adapter, for use with Gson.
 */
package com.dorderio.app.model

import android.graphics.RectF
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.dorderio.core.util.Logger2
import java.lang.reflect.Type

object RectFDeserialization : JsonSerializer<RectF?>, JsonDeserializer<RectF?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): RectF? {
        // Null input or JSON null yields null; an integer JSON value such as 3 is read as 3.0f.
        return if (json == null || json.isJsonNull) null else {
            // Any malformed object, such as one missing an edge key, is logged and turned into
            // null rather than thrown.
            try {
                with(json.asJsonObject) {
                    RectF(
                        getAsJsonPrimitive("left").asFloat,
                        getAsJsonPrimitive("top").asFloat,
                        getAsJsonPrimitive("right").asFloat,
                        getAsJsonPrimitive("bottom").asFloat
                    )
                }
            } catch (e: Throwable) {
                Logger2.logThrowable(e)
                null
            }
        }
    }

    /**
     * A null rectangle is written as JSON null, which deserialize turns back into null.
     */
    override fun serialize(src: RectF?, typeOfSrc: Type?, context: JsonSerializationContext?) =
        if (src != null) {
            JsonObject().apply {
                addProperty("left", src.left)
                addProperty("top", src.top)
                addProperty("right", src.right)
                addProperty("bottom", src.bottom)
            }
        } else JsonNull.INSTANCE
}
