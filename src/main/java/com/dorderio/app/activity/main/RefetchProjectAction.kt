/*
 * Asks the activity to refetch the project, passing the same showingAnimation flag to
 * refetchProject2 and to the RefetchProjectCallback it builds.
 */
package com.dorderio.app.activity.main

internal class RefetchProjectAction(
    private val editorActivity: DesignEditorActivity,
    private val showingAnimation: Boolean
) : () -> Unit {
    override fun invoke() {
        editorActivity.refetchProject2(
            showingAnimation,
            RefetchProjectCallback(
                editorActivity,
                showingAnimation
            )
        )
    }
}
