/*
 * Starts a new DesignEditorActivity through FragmentArgs, passing argAction auto_create and
 * argProjectId. The current activity is not finished here.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.FragmentArgs

internal class RedirectToNewProjectAction(
    private val editorActivity: DesignEditorActivity,
    private val projectId: String
) : () -> Unit {
    override fun invoke() {
        FragmentArgs.startActivity(
            editorActivity,
            DesignEditorActivity::class.java,
            arrayOf(
                "argAction" to "auto_create",
                "argProjectId" to projectId
            )
        )
    }
}
