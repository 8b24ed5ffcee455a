/*
 * Removes surrounding double quotes from the returned id, so a JSON-quoted string becomes bare,
 * then passes it to addLayers.
 */
package com.dorderio.app.activity.main

internal class AddShapeResultHandler(private val editorActivity: DesignEditorActivity) : (String) -> Unit {
    override fun invoke(untrimmedId: String) {
        val id = untrimmedId.trim('"')
        DesignEditorActivity.addLayers(editorActivity, id)
    }
}
