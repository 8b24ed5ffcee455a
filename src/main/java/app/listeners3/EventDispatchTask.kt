package app.listeners3

import com.dorderio.app.activity.main.EditorEventListener
import kotlin.jvm.internal.Ref

/**
 * Runs the listeners registered for one event name; the ref fields are read at run time, not at
 * construction.
 */
internal class EventDispatchTask(
    val activity: EditorEventListener,
    val eventName: String,
    val joParams: Ref.ObjectRef<*>,
    val jaParams: Ref.ObjectRef<*>,
    val textParam: Ref.ObjectRef<*>,
    val jsonString: String,
) : Runnable {
    override fun run() {
        // Listener maps are shared with registration code, so iteration and removal happen under
        // the same lock.
        synchronized(activity.listenersLock) {
            activity.listeners[eventName]?.iterator()?.let {
                while (it.hasNext()) {
                    val listenerEntry = it.next()
                    listenerEntry.value.invoke(joParams.element, jaParams.element, textParam.element)

                    // Keys containing "once" are removed through the iterator right after their
                    // first call, avoiding concurrent modification.
                    if ("once" in listenerEntry.key)
                        it.remove()
                }
            }

            activity.typedListeners.forEach { (key, value) ->
                if (key in eventName)
                    value.invoke(eventName, jsonString, joParams.element, jaParams.element, textParam.element)
            }
        }
    }

}
