/*
 * Continuation run after a design preview is saved; it just calls the stored andDo.
 */
package com.dorderio.app.activity.main

internal class PreviewSavedCallback(
    private val andDo: () -> Unit
) : (DesignEditorActivity) -> Unit {
    override fun invoke(activity: DesignEditorActivity) {
        andDo()
    }
}
