/*
 * Runnable that delivers one named event while holding the activity's listener lock. It first
 * calls the listeners registered under that exact name, dropping any listener whose key contains
 * "once" after it runs. It then calls every typed listener whose key is a substring of the event
 * name, which also receive the name and raw JSON string.
 */
package app.listeners3

import com.dorderio.app.activity.main.EditorEventListener
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

internal class EventDispatchTask(
    val activity: EditorEventListener,
    val eventName: String,
    val joParams: Ref.ObjectRef<JSONObject?>,
    val jaParams: Ref.ObjectRef<JSONArray?>,
    val textParam: Ref.ObjectRef<String?>,
    val jsonString: String,
) : Runnable {
    override fun run() {
        synchronized(activity.listenersLock) {
            // A name with no registered listeners gives a null lookup, so nothing runs in this
            // step.
            activity.listeners[eventName]?.iterator()?.let {
                while (it.hasNext()) {
                    val listenerEntry = it.next()
                    // Missing params reach the listeners empty
                    listenerEntry.value.invoke(joParams.element ?: JSONObject(), jaParams.element ?: JSONArray(), textParam.element ?: "")

                    if ("once" in listenerEntry.key)
                        // Removal goes through the iterator, so the map can change during the loop
                        // without breaking it.
                        it.remove()
                }
            }

            activity.typedListeners.forEach { (key, value) ->
                if (key in eventName)
                    value.invoke(eventName, jsonString, joParams.element ?: JSONObject(), jaParams.element ?: JSONArray(), textParam.element ?: "")
            }
        }
    }

}
