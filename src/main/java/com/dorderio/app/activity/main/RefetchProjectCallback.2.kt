package com.dorderio.app.activity.main

/**
 * Callback run after a project refetch; it saves every page, not only the edited one.
 */
class RefetchProjectCallback(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.includeAllPages = true
        activity.saveDesign("after project.design.removed and refetching project", true)
    }
}
