/*
 * Finishes a load started for the editor: the triggering view is re-enabled, then the editor opens
 * with the viewer's current large-version size, or a load failure is shown.
 */
package com.dorderio.app.fragments.create

import android.view.View
import com.dorderio.app.model.StockMedia
import com.dorderio.app.utilities.openInEditor
import com.dorderio.app.utilities.showLoadFailure

internal class ImageViewerFlowCallback(
    private val view: View,
    private val fragment: ImageViewer,
    private val item: StockMedia?,
    private val previewUrl: String?,
    private val backRemoverFlow: Boolean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        // Runs on both outcomes.
        view.isEnabled = true

        if (success) {
            fragment.openInEditor(item, previewUrl, fragment.largeVersionSize, backRemoverFlow)
        } else
            fragment.showLoadFailure()
    }
}
