/*
 * Deferred action that starts background removal on the given activity for the stored image id.
 */
package com.dorderio.app.activity.main

internal class BackRemovalPendingRunnable(private val activity: DesignEditorActivity, private val id: String) : () -> Unit {
    override fun invoke() {
        DesignEditorActivity.startBackRemovalForSingleImage(activity, id)
    }
}
