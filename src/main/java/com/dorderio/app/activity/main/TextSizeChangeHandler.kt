/*
 * Forwards each text size change as a cmdTextSizeChanged event, flagging whether the change
 * finished.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

internal object TextSizeChangeHandler : ((Int, Boolean) -> Unit) {
    override fun invoke(textSize: Int, finished: Boolean) {
        Event("cmdTextSizeChanged", number = textSize, enabled = finished).post(0L)
    }
}
