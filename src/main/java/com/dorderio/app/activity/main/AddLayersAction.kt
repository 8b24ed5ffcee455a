/*
 * Deferred action that asks the activity to prepare layers for one id and hands the result to
 * AddLayersCallback.
 */
package com.dorderio.app.activity.main

internal class AddLayersAction(
    private val activity: DesignEditorActivity,
    private val id: String,
) : () -> Unit {
    override fun invoke() {
        activity.prepareLayers(id, AddLayersCallback(activity, id))
    }
}
