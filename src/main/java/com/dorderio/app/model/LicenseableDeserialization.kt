/*
 * Gson adapter for StockMedia values that may be either Media or EditorElement. Reading tries
 * Media first and falls back to EditorElement. Writing picks the serializer from the value's
 * runtime class, so the subtype's own fields are written.
 */
package com.dorderio.app.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.dorderio.core.util.log
import logging.w
import java.lang.reflect.Type

object LicenseableDeserialization : JsonSerializer<StockMedia?>, JsonDeserializer<StockMedia> {
    /**
     * Null input, JSON null or a missing context all give null. If both attempts throw, the second
     * error is warned and null is returned.
     */
    override fun deserialize(json: JsonElement?, lpTypeQuery: Type?, context: JsonDeserializationContext?) =
        if (json == null || json.isJsonNull || context == null) {
            null
        } else {
            try {
                context.deserialize<Media>(json, Media::class.java)
            } catch (t: Throwable) {
                log(t, 2)
                try {
                    // Fall back to an editor element when the value is not a media item
                    context.deserialize<EditorElement>(json, EditorElement::class.java)
                } catch (t: Throwable) {
                    w(t)
                    null
                }
            }
        }

    override fun serialize(src: StockMedia?, typeQuery: Type?, context: JsonSerializationContext?) =
        if (src == null) {
            JsonNull.INSTANCE
        } else {
            // A null context or a null serializer result becomes JsonNull.
            when (src) {
                is Media -> context?.serialize(src, Media::class.java)
                is EditorElement -> context?.serialize(src, EditorElement::class.java)
                else -> context?.serialize(src, typeQuery)
            } ?: JsonNull.INSTANCE
        }
}
