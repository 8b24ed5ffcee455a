/*
 * Keeps event callbacks in a map keyed by event name and then by listener id, with LinkedHashMaps
 * so insertion order is kept. subscribe and subscribeOnce hold listenersLock while adding;
 * addListener itself takes no lock.
 */
package com.dorderio.app.activity.main

import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.Random

class EditorEventListener {
    val listenersLock = Object()
    val callbackLock = Object()
    var listeners = LinkedHashMap<String, MutableMap<String, (JSONObject, JSONArray, String) -> Unit>>()

    var typedListeners = LinkedHashMap<String, (String, String, JSONObject, JSONArray, String) -> Unit>()

    fun addListener(eventName: String, id: String, callback: (JSONObject, JSONArray, String) -> Unit): String {
        // Creates the inner map on first use of an event name; an id already present has its
        // callback replaced.
        listeners.getOrPut(eventName) { LinkedHashMap() }[id] = callback
        return id
    }

    /**
     * The id is the nanoTime digits followed by a random 0 to 998, e.g. 123456 and 42 give
     * "12345642".
     */
    fun generateId() = (System.nanoTime().toString() + Random().nextInt(999))

    fun subscribe(eventName: String, callback: (JSONObject, JSONArray, String) -> Unit) {
        synchronized(listenersLock) {
            generateId().let {
                addListener(eventName, it, callback)
            }
        }
    }

    // Callbacks of these listeners run under callbackLock, one at a time
    fun subscribeOnce(eventName: String, callback: (JSONObject, JSONArray, String) -> Unit) = synchronized(listenersLock) {
        "once${generateId()}".let {
            // The stored callback is a wrapper, not the caller's callback.
            addListener(eventName, it) { json, arguments, eventId ->
                synchronized(callbackLock) {
                    callback(json, arguments, eventId)

                    return@addListener
                }
            }

            // The "once" id is returned as the result of subscribeOnce.
            return@let it
        }
    }
}
