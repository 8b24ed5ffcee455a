/*
 * Opens the editor for a chosen template once its project has loaded. It first decides whether the
 * shared startAtPage reference keeps its page, then passes everything to
 * loadEditorForProjectAndSetFormat.
 */
package com.dorderio.app.fragments

import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.hasRestriction
import kotlin.jvm.internal.Ref
import app.model.DesignFormat as Format
import app.model.Sized
import org.json.JSONObject

internal class LoadEditorCallback(
    private val templates: Templates,
    private val restrictions: JSONObject?,
    private val startAtPage: Ref.ObjectRef<Int?>,
    private val position: Int,
    private val item: Sized,
    private val itemView: View,
    private val format: Format?,
    private val previewOverrideUrl: String?,
    private val blankTemplateOrGrid: Boolean,
    private val templateId: Ref.ObjectRef<Long?>,
    private val editorParams: JSONObject?,
    private val useCreditStartingOnPage: Int?,
    private val skipViewer: Boolean
) : (Project?, String, Long) -> Unit {
    override fun invoke(template: Project?, projectId: String, folderId: Long) {
        // Outside the CREATE flow, the start page is always dropped.
        if (templates.flow == PickTemplateFlow.CREATE) {
            // In a simplified CREATE flow with this restriction, a project with under two pages
            // (or none, counted as zero) opens without a start page.
            if (templates.isSimplified && hasRestriction("function_change_page_order", restrictions)) {
                if ((template?.pages?.size ?: 0) < 2)
                    startAtPage.element = null
            }
        } else {
            startAtPage.element = null
        }

        // Editor params are passed only for a blank template or grid, or when a template id is
        // set; pageSpecified is true just when useCreditStartingOnPage is given.
        templates.loadEditorForProjectAndSetFormat(position, item, itemView, format, addPage = false, project = template, previewUrl = previewOverrideUrl, shouldHavePermission = blankTemplateOrGrid, convertedParams = if (blankTemplateOrGrid || templateId.element != null) editorParams else null, projectId = projectId, currentPageNumber = startAtPage.element, folderId = folderId, pageSpecified = useCreditStartingOnPage != null, skipViewer = skipViewer)
    }
}
