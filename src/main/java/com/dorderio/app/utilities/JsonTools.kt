@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import org.json.JSONArray
import org.json.JSONObject

/*
 * JSON helpers: request bodies built from JSON, and walking JSON arrays into lists.
 */

private val jsonMediaType: MediaType = "application/json; charset=utf-8".toMediaType()

/** A request body that sends [json]. */
class RequestParams2(val json: JSONObject) : RequestBody() {
    // Encoded once: contentLength and every writeTo use the same bytes, and later changes to json
    // are not sent.
    private val bytes = json.toString().toByteArray(Charsets.UTF_8)

    override fun contentType(): MediaType = jsonMediaType

    // This is a length in bytes, not characters: "é" counts 2.
    override fun contentLength(): Long = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        // May be called more than once, as on a retry; the same bytes give the same body each
        // time.
        sink.write(bytes)
    }

    override fun toString(): String = json.toString()
}

fun JSONObject.toJsonBody(): RequestBody = RequestParams2(this)

fun String.toJsonBody(): RequestBody = toRequestBody(jsonMediaType)

fun JSONArray.toJsonBody(): RequestBody = toString().toRequestBody(jsonMediaType)

@JvmName("toJsonBodyOf")
fun toJsonBody(json: Any?): RequestBody = when (json) {
    is JSONObject -> json.toJsonBody()
    // No value sends an empty object, not "null".
    null -> "{}".toJsonBody()
    else -> json.toString().toJsonBody()
}

fun JSONObject.toRequestBody(): RequestBody = toJsonBody()

/**
 * Without the JvmName this would compile to the same static toRequestBody(JSONObject) as the
 * extension above.
 */
@JvmName("toRequestBodyOf")
fun toRequestBody(json: JSONObject): RequestBody = json.toJsonBody()

fun JSONObject.toRequestPayload(): RequestBody = toJsonBody()

fun JSONObject.toRequestParams(): RequestBody = toJsonBody()

fun JSONObject.toBody(): RequestBody = toJsonBody()

fun JSONObject.asJsonBody(): RequestBody = toJsonBody()

fun JSONObject.toJsonRequestBody(): RequestBody = toJsonBody()

fun jsonRequestBody(json: Any?): RequestBody = toJsonBody(json)

fun jsonObject(): JSONObject = JSONObject()

/** The JSON objects of the array; other entries are skipped. */
private inline fun JSONArray?.eachObject(action: (JSONObject) -> Unit) {
    if (this == null) return
    // optJSONObject gives null for strings, numbers and nulls, so only objects reach action. A
    // null array does nothing.
    for (i in 0 until length()) optJSONObject(i)?.let(action)
}

/** Adds what [transform] makes of each object of the array to [destination]; a null result is skipped. */
fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapObjectsTo(destination: C, transform: (JSONObject) -> R?): C {
    eachObject { o -> transform(o)?.let { destination.add(it) } }
    return destination
}

fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapObjectsNotNullTo(destination: C, transform: (JSONObject) -> R?): C =
    mapObjectsTo(destination, transform)

fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapNotNullTo(destination: C, transform: (JSONObject) -> R?): C =
    mapObjectsNotNullTo(destination, transform)

/** Adds what [transform] makes of each object; a null result is skipped. */
fun <R : Any> JSONArray?.mapInto(destination: MutableCollection<in R>, transform: (JSONObject) -> R?) {
    mapObjectsNotNullTo(destination, transform)
}

fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapTo(destination: C, transform: (JSONObject) -> R?): C =
    mapObjectsTo(destination, transform)

fun <R : Any, C : MutableCollection<in R>> JSONArray?.mapJsonObjects(destination: C, transform: (JSONObject) -> R?): C =
    mapObjectsTo(destination, transform)

fun <R : Any, C : MutableCollection<in R>> mapJsonObjectsTo(array: JSONArray?, destination: C, transform: (JSONObject) -> R?): C =
    array.mapObjectsTo(destination, transform)

fun <R : Any> parseJsonArrayInto(array: JSONArray?, destination: MutableCollection<in R>, transform: (JSONObject) -> R?) {
    array.mapObjectsNotNullTo(destination, transform)
}

fun <R : Any> MutableCollection<in R>.addAllFromJsonArray(array: JSONArray?, transform: (JSONObject) -> R?) {
    array.mapObjectsNotNullTo(this, transform)
}

fun <R : Any> JSONArray.addJsonArrayItems(destination: MutableCollection<in R>, transform: (JSONObject) -> R?) {
    mapObjectsNotNullTo(destination, transform)
}

fun <R : Any> MutableCollection<in R>.addAllMapped(array: JSONArray?, transform: (JSONObject) -> R?) {
    array.mapObjectsTo(this, transform)
}

fun JSONArray?.loop(action: (JSONObject) -> Unit) = eachObject(action)

fun JSONArray?.forEachObject(action: (JSONObject) -> Unit) = eachObject(action)

/** Runs [action] on each entry that is a [T]. */
inline fun <reified T> JSONArray?.forEachElement(action: (T) -> Unit) {
    if (this == null) return
    // Entries of another type are skipped: on [1, "a", {}] with T = String, only "a" runs.
    for (i in 0 until length()) (opt(i) as? T)?.let(action)
}

/** Adds what [transform] makes of each entry that is a [T] to [destination]. */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> JSONArray?.forEach(destination: MutableCollection<*>, transform: (T) -> Any?) {
    // Unlike mapObjectsTo, a null from transform is added as null.
    forEachElement<T> { (destination as MutableCollection<Any?>).add(transform(it)) }
}

fun JSONArray?.filterObjects(predicate: (JSONObject) -> Boolean): List<JSONObject> {
    val result = ArrayList<JSONObject>()
    eachObject { if (predicate(it)) result.add(it) }
    return result
}

/**
 * The user details array ([{"type": ..., "content": ...}]) as a map from type to its contents, in
 * order.
 */
fun JSONArray.jsonArrayToMap(): LinkedHashMap<String, MutableList<String>> {
    val map = LinkedHashMap<String, MutableList<String>>()
    eachObject { detail ->
        val type = detail.optString("type")
        // Objects without a type are dropped, and a missing content adds "". Example: two
        // {"type":"email"} entries with contents "a" and "b" give email=[a, b].
        if (type.isNotEmpty()) map.getOrPut(type) { ArrayList() }.add(detail.optString("content"))
    }
    return map
}

fun JSONArray.toFieldMap(): Map<String, List<String>> = jsonArrayToMap()

/** Whether [key] names a key of [json], or an entry of it when it is an array. */
fun jsonContainsKey(key: String?, json: Any?): Boolean = key != null && when (json) {
    is JSONObject -> json.has(key)
    is JSONArray -> (0 until json.length()).any { json.opt(it)?.toString() == key }
    else -> false
}
