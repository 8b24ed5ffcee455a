/*
 * Converts android.graphics.Rect to and from a JSON object with integer left, top, right and
 * bottom members, acting as both Gson serializer and deserializer for that type.
 */
package com.dorderio.app.model

import android.graphics.Rect
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.dorderio.core.util.Logger2
import java.lang.reflect.Type

object RectDeserialization : JsonSerializer<Rect?>, JsonDeserializer<Rect?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Rect? {
        // A missing element or JSON null maps to a null Rect without logging.
        return if (json == null || json.isJsonNull) null else {
            // A non-object element, an absent key or a non-numeric value throws inside this block;
            // the error is logged and null is returned instead of failing the whole parse.
            try {
                with(json.asJsonObject) {
                    Rect(
                        getAsJsonPrimitive("left").asInt,
                        getAsJsonPrimitive("top").asInt,
                        getAsJsonPrimitive("right").asInt,
                        getAsJsonPrimitive("bottom").asInt
                    )
                }
            } catch (e: Throwable) {
                Logger2.logThrowable(e)
                null
            }
        }
    }

    override fun serialize(src: Rect?, typeOfSrc: Type?, context: JsonSerializationContext?) =
        if (src != null) {
            JsonObject().apply {
                addProperty("left", src.left)
                addProperty("top", src.top)
                addProperty("right", src.right)
                addProperty("bottom", src.bottom)
            }
        } else JsonNull.INSTANCE
}
