/*
 * Keeps a registry of callbacks grouped by event name. listeners maps each name to an
 * insertion-ordered map from a generated id to its callback. addListener and once both write into
 * that structure while holding listenersLock. once wraps its callback in
 * EditorEventListener$once$1$1 and stores it under an id that begins with "once".
 */
package com.dorderio.app.activity.main;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EditorEventListener {
    public final Object listenersLock = new Object();
    public final Object onceLock = new Object();
    public LinkedHashMap listeners = new LinkedHashMap<>();
    public LinkedHashMap onceListeners = new LinkedHashMap<>();

    public final void addListener(String eventName, Function3<? super JSONObject, ? super JSONArray, ? super String, Unit> callback) {
        // Only the callback is null-checked; a null eventName is accepted as a LinkedHashMap key.
        Intrinsics.checkNotNullParameter(callback, "callback");
        synchronized (this.listenersLock) {
            String id = generateId();
            Map eventListeners = (Map) this.listeners.get(eventName);
            // The inner map for an event is created the first time that name is registered.
            if (eventListeners == null) {
                eventListeners = new LinkedHashMap<>();
                this.listeners.put(eventName, eventListeners);
            }
            // A repeated id replaces the earlier callback for that event, since put overwrites the
            // existing key.
            eventListeners.put(id, callback);
        }
    }

    public final void once(String eventName, Function3 callback) {
        Intrinsics.checkNotNullParameter(eventName, "eventName");
        synchronized (this.listenersLock) {
            String id = "once" + generateId();
            EditorEventListener$once$1$1 onceCallback = new EditorEventListener$once$1$1(this, callback);
            Map eventListeners = (Map) this.listeners.get(eventName);
            if (eventListeners == null) {
                eventListeners = new LinkedHashMap<>();
                this.listeners.put(eventName, eventListeners);
            }
            eventListeners.put(id, onceCallback);
        }
    }

    public static String generateId() {
        // Joins nanoTime with a random number from 0 to 998 and no separator; for example 123456
        // and 42 give "12345642".
        return "" + System.nanoTime() + new Random().nextInt(999);
    }
}
