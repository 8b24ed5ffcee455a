/*
 * Gson deserializer that reads a boolean from "true" or "false" text in any case, or from a number
 * where only values above zero count as true, so "1" gives true and "0" or "-2" give false.
 */
package com.dorderio.core.util

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import logging.tryNoLog

object IntBooleanDeserialization : JsonDeserializer<Boolean?> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Boolean? {
        if (json == null) return null
        return tryNoLog {
            val value = json.asString.toLowerUs()
            when {
                value.equals("true", ignoreCase = true) -> true
                value.equals("false", ignoreCase = true) -> false
                else -> tryNoLog { json.asInt > 0 }
            }
        }
    }
}
