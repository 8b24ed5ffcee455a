/*
 * Sets the editor background from a colour int and posts a background update event.
 */
package com.dorderio.app.activity.main

import helpers.hexColor
import com.dorderio.app.model.Event
import app.util.ThemeUtils
import extensions.callWebFunction

internal class SetBackgroundColor(private val activity: DesignEditorActivity) : (Int) -> Unit {
    override fun invoke(intValue: Int) {
        // A value of 0 is sent as none rather than as a transparent black hex value.
        val hex = hexColor(intValue).let { if (intValue == 0) "none" else it }

        activity.webView?.callWebFunction("background", "{'color' : '$hex'}")
        Event("cmdEditorElementUpdated", "background").post(0L)
    }
}
