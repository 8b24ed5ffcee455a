/*
 * Stateless callback that forwards to the activity's onElementsLoaded.
 */
package com.dorderio.app.activity.main

internal object WhenRunningCallback : (DesignEditorActivity) -> Unit
{
    override fun invoke(activity: DesignEditorActivity) {
        activity.onElementsLoaded()
    }
}
