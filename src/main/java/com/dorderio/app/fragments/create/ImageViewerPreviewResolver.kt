/*
 * Reports whether the viewer's dialog is still showing; the URL is ignored.
 */
package com.dorderio.app.fragments.create

import helpers.isDialogShowing

internal object ImageViewerPreviewResolver : (ImageViewer, String) -> Boolean {
    override fun invoke(fragment: ImageViewer, url: String): Boolean = fragment.isDialogShowing
}
