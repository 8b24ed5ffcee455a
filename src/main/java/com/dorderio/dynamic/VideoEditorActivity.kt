package com.dorderio.dynamic

import com.dorderio.app.activity.main.StickerViewEditorActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.widget.VideoAction
import app.model.ElementActionItem
import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.Logger2
import android.os.Bundle
import base.VideoProjectHolder
import com.dorderio.app.Screen
import com.dorderio.app.model.VideoProject
import com.dorderio.certificates.R
import com.dorderio.core.util.withArgs
import org.json.JSONObject

/**
 * The video editor: the parts of the video project "argProjectId" in order, with its audio and
 * the row that adds parts (VideoPartsPage), below the editor's canvas.
 */
class VideoEditorActivity : StickerViewEditorActivity()
        , VideoAction.VideoActionHost, VideoProjectHolder {

    /** The project being edited, as stored on the device; the part lists read and edit it. */
    override val videoProject: VideoProject? by lazy {
        intent.getStringExtra("argProjectId")?.let { id -> VideoProject.getAllProjects().firstOrNull { it.id == id } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val project = videoProject
        if (savedInstanceState == null && project != null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, Screen.VIDEO_PART_ORDER.create().withArgs("argProjectId" to project.id))
                .commitNowAllowingStateLoss()
    }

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
