/*
 * Chooses what happens on save: a named save action, closing the editor when enabled is true, or
 * otherwise saving the design.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.Event

class HandleSaveAction(private val event: Event, private val activity: DesignEditorActivity) : () -> Unit {

    override fun invoke() {
        if (!event.text.isNullOrEmpty()) {
            with(activity) {
                // valueOf throws IllegalArgumentException when the text is not an ActionOnSave
                // constant name.
                runActionOnSave(DesignEditorActivity.ActionOnSave.valueOf(event.text!!), ignorePrintingSpecs = false)
            }
        } else if (event.enabled == true) {
            activity.apply {
                close()
            }
        } else {
            activity.apply {
                saveDesign("after clearing stale shopping cart because user has already licensed all content", false)
            }
        }
    }
}
