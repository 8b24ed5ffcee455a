/*
 * Loads a page thumbnail into an ImageView through the activity's loadImage, adjusting the request
 * and reacting to its outcome. Draft projects skip network and memory caching, and a validating
 * load keeps the current drawable as its placeholder. A failed load calls updatePreview on the
 * project. A successful load of a printable draft calls it again after one second, but only if the
 * activity is still resumed.
 */
package com.dorderio.app.activity.main

import android.widget.ImageView
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.resizeToDisplay
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import app.model.DesignPage

internal class ProjectPreviewLoader(private val projectPage: DesignPage, private val ivPreview: ImageView, private val designEditor: DesignEditorActivity) : (DesignEditorActivity, Boolean) -> Unit
{
    override fun invoke(dea: DesignEditorActivity, validate: Boolean) {
        if (dea.isDestroyed || dea.isFinishing) return

        dea.loadImage(projectPage.getThumbnailUrlForSize("/877/"), ivPreview, dea, resize = {
            if (dea.project?.isDraft == true)
                it.networkPolicy(NetworkPolicy.NO_STORE).memoryPolicy(MemoryPolicy.NO_STORE)
            
            if (validate) it.placeholder(ivPreview.drawable)
            it.resizeToDisplay(0, 0)
        }, success = { success ->
            if (!success)
                dea.project?.updatePreview(designEditor, dea.currentPage, projectPage)
            else if (dea.project?.isPrintable == true && dea.project?.isDraft == true)
                runDelayed(1000) {
                    if (dea.isResumed)
                        dea.project?.updatePreview(designEditor, dea.currentPage, projectPage)
                }
        })
    }
}
