/*
 * Callback that closes the editor activity when invoked.
 */
package com.dorderio.app.activity.main

class FinishActivity(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.finish()
    }
}
