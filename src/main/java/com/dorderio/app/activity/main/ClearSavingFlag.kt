/*
 * Callback that marks the editor activity as no longer saving.
 */
package com.dorderio.app.activity.main

class ClearSavingFlag(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.saving = false
    }
}
