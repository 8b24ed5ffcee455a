/*
 * Runs after a project refetch. It may save the design with includeAllPages set, then dismisses
 * the dialog if an animation was shown.
 */
package com.dorderio.app.activity.main

internal class RefetchProjectCallback(
    private val editorActivity: DesignEditorActivity,
    private val showingAnimation: Boolean
) : () -> Unit {
    private var saveAllPages = false

    /**
     * Only this constructor enables saveAllPages. It also fixes showingAnimation to false, so this
     * path never dismisses the dialog.
     */
    constructor(activity: DesignEditorActivity) : this(activity, false) {
        saveAllPages = true
    }

    override fun invoke() {
        if (saveAllPages) {
            editorActivity.includeAllPages = true
            editorActivity.saveDesign("after project.design.removed and refetching project", true)
        }
        if (showingAnimation)
            editorActivity.dismissDialog()
    }
}
