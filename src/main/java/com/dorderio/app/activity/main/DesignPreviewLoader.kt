/*
 * Loads a design preview into the image view from the URL as rewritten by replacePathSegment with
 * "/877/". It does nothing once the activity is finishing or destroyed, or when the URL is not
 * http.
 */
package com.dorderio.app.activity.main

import android.widget.ImageView
import com.dorderio.app.utilities.replacePathSegment
import com.dorderio.core.util.resizeToDisplay
import app.search.isHttpUrl

internal class DesignPreviewLoader(private val ivPreview: ImageView, private val previewUrl: String) : (DesignEditorActivity, Boolean) -> Unit
{
    override fun invoke(dea: DesignEditorActivity, validate: Boolean) {
        if (dea.isDestroyed || dea.isFinishing || !isHttpUrl(previewUrl)) return

        val previewUrl2 = previewUrl.replacePathSegment("/877/")

        // When validating and the rewrite changed nothing, nothing is reloaded.
        if (validate && previewUrl2 == previewUrl) return
        
        dea.loadImage(previewUrl2, ivPreview, dea, resize = {
            // Keep showing the current preview until the new one arrives
            if (validate) it.placeholder(ivPreview.drawable)
            it.resizeToDisplay(0, 0)
        })
    }
}
