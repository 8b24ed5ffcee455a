package com.dorderio.app.model

import android.os.Bundle
import org.json.JSONObject

/**
 * Where an opened notification came from: a push of the app's messaging service carries its data
 * as one JSON "DATA" extra, any other notification carries its fields as separate extras.
 */
enum class EventSourceType(private val eventName: String, val extrasParser: ExtrasParser) {
    /**
     * A DATA extra that is not a string parses as "{}". Numbers and nested objects become their
     * toString text. Malformed JSON throws JSONException.
     */
    PUSH("Push notification opened", ExtrasParser { extras ->
        val json = JSONObject(extras.getString("DATA") ?: "{}")
        json.keys().asSequence().associateWith { json.opt(it)?.toString() }
    }),
    /**
     * Every extra is taken, whatever its type, as its toString; null values stay null.
     */
    NOTIFICATION("Notification opened", ExtrasParser { extras ->
        extras.keySet().associateWith { extras.get(it)?.toString() }
    });

    fun getName() = eventName

    /**
     * Turns the extras of the opening intent into the attributes of the usage event.
     */
    fun interface ExtrasParser {
        fun parse(extras: Bundle): Map<String, String?>
    }

    companion object {
        /**
         * The presence of the DATA key alone decides, whatever its value.
         */
        fun fromExtras(extras: Bundle) = if (extras.containsKey("DATA")) PUSH else NOTIFICATION
    }
}
