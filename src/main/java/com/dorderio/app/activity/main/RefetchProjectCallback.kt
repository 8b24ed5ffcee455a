package com.dorderio.app.activity.main

/**
 * Dismisses the dialog after a refetch, only if an animation was being shown.
 */
internal class RefetchProjectCallback(
    private val editorActivity: DesignEditorActivity,
    private val showingAnimation: Boolean
) : () -> Unit {
    override fun invoke() {
        if (showingAnimation)
            editorActivity.dismissDialog()
    }
}
