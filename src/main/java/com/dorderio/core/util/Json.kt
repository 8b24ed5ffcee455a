@file:JvmMultifileClass
@file:JvmName("HelpersKt")

package com.dorderio.core.util

import common.put
import android.content.SharedPreferences
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.google.gson.reflect.TypeToken
import helpers.GSON
import org.json.JSONArray
import org.json.JSONObject

//<editor-fold desc="JSON values">
/** The string under [key], or [default] when the key is missing or null. */
fun optStringOrDefault(key: String, default: String? = null, json: JSONObject?): String? =
    json?.optStringOrDefault(key, default) ?: default

/**
 * The key is checked first because optString turns a JSON null into the text "null".
 */
fun JSONObject.optStringOrDefault(key: String, default: String? = null): String? =
    if (has(key) && !isNull(key)) optString(key) else default

fun optStringOrNull(key: String, default: String? = null, json: JSONObject?): String? =
    optStringOrDefault(key, default, json)

fun JSONObject.optStringOrNull(key: String, default: String? = null): String? =
    optStringOrDefault(key, default)

fun optStringOrNull(array: JSONArray, index: Int): String? = array.optStringNull(index)

@JvmName("optStringOrNullAt")
fun JSONArray.optStringOrNull(index: Int): String? = optStringNull(index)

/** Java form of [optStringOrDefault]. */
fun optString(key: String, default: String?, json: JSONObject?): String? =
    optStringOrDefault(key, default, json)

fun jsonString(key: String, default: String?, json: JSONObject?): String? =
    optStringOrDefault(key, default, json)

/** This object as JSON, for passing it in arguments. */
val Any.jsonString: String
    get() = toJsonString()

/**
 * A null array contains nothing.
 */
fun jsonArrayContains(array: JSONArray?, value: Any?): Boolean = array?.contains(value) == true
//</editor-fold>

//<editor-fold desc="Gson">
/** Serialises with the type's generic information, e.g. `targets.toJson<Set<SocialAccount>>()`. */
inline fun <reified T> T.toJson(): String =
    GSON.toJson(this, object : TypeToken<T>() {}.type)

@JvmName("toJsonOf")
fun toJson(value: Any?): String = GSON.toJson(value)

fun <T> toJson(typeToken: TypeToken<T>, value: T): String = value.toJson(typeToken)

fun <T> toJSON(typeToken: TypeToken<T>, value: T): String = value.toJson(typeToken)

@JvmName("fromJsonExt")
fun <T> String.fromJson(typeToken: TypeToken<T>, errorPrefix: String = ""): T? =
    fromJsonSafely(typeToken, errorPrefix)

fun <T> fromJson(json: String, typeToken: TypeToken<T>, errorPrefix: String = ""): T? =
    json.fromJsonSafely(typeToken, errorPrefix)

/** Reads [key] of [args] as JSON. */
fun <T> fromJson(args: Bundle?, key: String, typeToken: TypeToken<T>): T? =
    args?.getFromBundle(key, typeToken)

fun <T> parseJson(json: String, typeToken: TypeToken<T>, errorPrefix: String = ""): T? =
    json.fromJsonSafely(typeToken, errorPrefix)

/** JSON for an empty value of the token's type, used when nothing is stored yet. */
private fun emptyJsonFor(typeToken: TypeToken<*>): String {
    val raw = typeToken.rawType
    // Collections and arrays get "[]" and everything else gets "{}", so Gson builds an empty list
    // or an empty object. For example, List<String> becomes an empty list.
    return if (Collection::class.java.isAssignableFrom(raw) || raw.isArray) "[]" else "{}"
}
//</editor-fold>

//<editor-fold desc="Bundles">
fun <T> Bundle.getJson(key: String, typeToken: TypeToken<T>): T? = getFromBundle(key, typeToken)

fun <T> Bundle.getObject(key: String, typeToken: TypeToken<T>): T? = getFromBundle(key, typeToken)

fun Bundle.putJson(key: String, value: Any) = putAsJson(key, value)

/** Puts [pair] into the fragment's arguments, creating them if needed. */
fun Fragment.set(pair: Pair<String, Any?>) {
    // Fragment arguments start out null. The new Bundle is set before the put so the value is
    // kept.
    val args = arguments ?: Bundle().also { arguments = it }
    // bundleOf picks the put method from the value's type and throws for types a Bundle cannot
    // hold.
    args.putAll(androidx.core.os.bundleOf(pair))
}
//</editor-fold>

//<editor-fold desc="Preferences">
/** The JSON stored under [key], or an empty value of the type when nothing is stored. */
fun <T> SharedPreferences.getJson(key: String, typeToken: TypeToken<T>): T =
    getString(key, null)?.fromJsonSafely(typeToken, "Preference $key ")
        ?: GSON.fromJson(emptyJsonFor(typeToken), typeToken.type)

/**
 * The anonymous TypeToken subclass keeps the full generic type, such as List<String> rather than
 * List.
 */
inline fun <reified T> SharedPreferences.getJson(key: String): T =
    getJson(key, object : TypeToken<T>() {})

fun <T> SharedPreferences.getObject(key: String, typeToken: TypeToken<T>): T = getJson(key, typeToken)

fun <T> SharedPreferences.get(key: String, typeToken: TypeToken<T>): T = getJson(key, typeToken)

/**
 * Without a token, Gson uses the runtime class, which drops generic type arguments.
 */
fun <T> SharedPreferences.Editor.putJson(key: String, value: T, typeToken: TypeToken<T>?): SharedPreferences.Editor =
    putString(key, if (typeToken != null) value.toJson(typeToken) else GSON.toJson(value))

@JvmName("putJsonValue")
inline fun <reified T> SharedPreferences.Editor.putJson(key: String, value: T): SharedPreferences.Editor =
    putString(key, value.toJson())

/** Stores [value] as JSON under [key] at once. */
fun <T> SharedPreferences.putJson(key: String, value: T, typeToken: TypeToken<T>? = null): Boolean =
    edit().putJson(key, value, typeToken).commit()

/**
 * This writes synchronously, through the commit in putJson.
 */
fun <T> SharedPreferences.set(key: String, value: T, typeToken: TypeToken<T>) = putJson(key, value, typeToken)

/** `prefs["key"] = value` stores [value] by its type (common.put); lists are kept as JSON. */
operator fun SharedPreferences.set(key: String, value: Any?) =
    if (value is List<*>) edit().putString(key, toJson(value)).apply() else put(key, value)

/** Sets the flag [key]. */
fun SharedPreferences.set(key: String) {
    // apply writes to disk in the background, but reads right after it already see the flag.
    edit().putBoolean(key, true).apply()
}
//</editor-fold>
