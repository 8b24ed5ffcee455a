/*
 * Groups JSON objects into the given multimap, keyed by their type string, with each content
 * string appended to that key's list. Objects missing either field are ignored.
 */
package com.dorderio.app.utilities

import org.json.JSONObject

private class ToMultiMapCallback(private val map: MutableMap<String, MutableCollection<String>>) : (JSONObject) -> Unit {
    val keyName = "type"
    val valueName = "content"

    override fun invoke(obj: JSONObject) {
        if (obj.has(keyName) && obj.has(valueName)) {
            val key = obj.getString(keyName)

            if (!map.containsKey(key))
                map[key] = mutableListOf()

            map[key]!!.add(obj.getString(valueName))
        }
    }
}
