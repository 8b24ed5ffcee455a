package com.dorderio.dynamic

import com.dorderio.app.activity.main.StickerViewEditorActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.widget.VideoAction
import app.model.ElementActionItem
import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.Logger2
import org.json.JSONObject

/**
 * Editor activity whose hooks are all no-ops.
 */
class VideoEditorActivity : StickerViewEditorActivity()
        , VideoAction.VideoActionHost {

    override fun onPickerClosed() {}

    override fun onLayoutRefresh() {}

    override fun setupLayersView() {}

    override fun onElementsLoaded() {}

    override fun onSaveStarted() {}

    override fun onSaveFinished() {}

    override fun onPageChanged() {}

    override fun onSelectionChanged() {}

    // Errors still reach the log, as in the design editor; nothing is shown
    override fun sendError(uiErrorMessage: String?, shouldLogError: String?, errorObj: JSONObject?) {
        shouldLogError?.let { Logger2.logException(Exception("$it ${errorObj ?: ""}")) }
    }

    // No element action is handled here; the caller goes on at once
    override fun handleElementAction(item: ElementActionItem, position: Int, force: Boolean, elements: List<EditorElement>, callback: () -> Unit): Boolean {
        callback()
        return false
    }

    override fun onNightModeChanged() {}

    // The same element limit as the design editor
    override val elementsMax: Int get() = 100

    fun selectTool(
        item: ElementActionItem,
        index: Int,
        editMode: Boolean,
        elements: List<*>,
        selectedLayerForEdit: (() -> Unit)?
    ): Boolean {
        // Always reports that no tool was selected.
        return false
    }

    fun refreshUi() {}

    // No brand kit context is available here.
    override val brandKitContext: BrandKitContext?
        get() = null

    fun contentScale(): Float {
        // Content is shown at its natural scale.
        return 1f
    }
}
