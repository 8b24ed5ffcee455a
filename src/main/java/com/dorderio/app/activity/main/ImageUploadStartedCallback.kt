package com.dorderio.app.activity.main

/**
 * A base64 upload is now pending: the toolbar and the element list show it until the upload ends.
 */
internal object ImageUploadStartedCallback : (DesignEditorActivity) -> Unit {
    /**
     * Called with the editor, it refreshes the element list and then the toolbar buttons.
     */
    override fun invoke(it: DesignEditorActivity) {
        it.refresh(false)
        it.updateToolbarButtons()
    }
}
