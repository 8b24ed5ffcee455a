/*
 * When the prompt is confirmed, reloads the project from passedInUrl through a zero-delay
 * scheduled call. When it is refused, stops editing and destroys the editor.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.stopEditing
import com.dorderio.core.base.runDelayed

class ReloadEditorOnConfirm(private val activity: DesignEditorActivity, private val passedInUrl: String) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (it) {
            runDelayed(0L, ReloadEditorSilent(activity, passedInUrl))
        } else {
            activity.stopEditing()
            activity.destroyEditor()
        }
    }
}
