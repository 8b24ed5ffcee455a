/*
 * Ends a load by hiding the viewer's progress indicator and re-enabling the remove-background
 * button, whatever the success flag.
 */
package com.dorderio.app.fragments.create

import android.view.View
import kotlinx.android.synthetic.main.dialog_image_viewer.*

internal object ImageViewerProgressHider : (ImageViewer, Boolean) -> Unit {
    override fun invoke(fragment: ImageViewer, success: Boolean) {
        fragment.setProgressVisible(View.GONE)
        fragment.fabRemoveBackground?.isEnabled = true
    }
}
