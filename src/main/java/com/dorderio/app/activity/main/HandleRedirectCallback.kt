/*
 * Deferred action that sends the activity to a redirect target with the given id and action,
 * marked as coming from the editor.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.utilities.RedirectTarget

class HandleRedirectCallback(
    private val target: RedirectTarget,
    private val activity: DesignEditorActivity,
    private val id: String,
    private val action: String
) : () -> Unit {
    override fun invoke() {
        target.go(activity, id, action, fromEditor = true)
    }
}
