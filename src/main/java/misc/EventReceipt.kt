package misc

/**
 * Posted along with an event so that its receivers can report having taken care of it; the
 * poster reads [handled] once the event has been delivered.
 */
class EventReceipt(var handlers: Int) {
    /**
     * Each call to markHandled adds one, so a receipt starting at 0 turns handled after the first
     * call.
     */
    val handled: Boolean
        get() = handlers > 0

    fun markHandled() {
        handlers++
    }
}
