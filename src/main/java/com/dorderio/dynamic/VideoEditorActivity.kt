package com.dorderio.dynamic

import com.dorderio.app.activity.main.StickerViewEditorActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.widget.VideoAction
import app.model.ElementActionItem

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

    override fun onNightModeChanged() {}

    override fun selectTool(
        item: ElementActionItem,
        index: Int,
        editMode: Boolean,
        elements: List<*>,
        selectedLayerForEdit: (() -> Unit)?
    ): Boolean {
        // Always reports that no tool was selected.
        return false
    }

    override fun refreshUi() {}

    override fun brandKitContext(): BrandKitContext? {
        // No brand kit context is available here.
        return null
    }

    override fun contentScale(): Float {
        // Content is shown at its natural scale.
        return 1f
    }
}
