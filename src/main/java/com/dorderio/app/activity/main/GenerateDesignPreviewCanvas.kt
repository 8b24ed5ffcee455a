/*
 * Captures the editor WebView into a bitmap and crops it to the current page's fitted size. It
 * then hands the crop to SaveDesignPreviewTask on a background thread, which later runs andDo. On
 * any failure it clears pendingPageName and calls andDo directly, so the caller continues either
 * way.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Canvas
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.fitSize
import com.dorderio.certificates.R
import com.dorderio.core.util.doAsyncDefault
import app.util.ThemeUtils.getColor
import logging.logIfDebug

class GenerateDesignPreviewCanvas(
    private val activity: DesignEditorActivity,
    private val andDo: () -> Unit
) : () -> Unit {
    override fun invoke() {
        try {
            // currentPageNumber is 1-based. A missing project or an out-of-range number throws and
            // lands in the catch below.
            val page = activity.project!!.pages[activity.currentPageNumber - 1]

            // Without a WebView, a 1x1 bitmap is used so createBitmap never gets zero dimensions.
            val bitmap = Bitmap.createBitmap(
                activity.webView?.width ?: 1,
                activity.webView?.height ?: 1,
                Bitmap.Config.ARGB_8888
            ).apply {
                Canvas(this).run {
                    // The background colour is painted first so areas the WebView leaves
                    // transparent match the editor.
                    drawColor(getColor(R.color.editor_background, activity))
                    activity.webView?.draw(this)
                }
            }

            val size = Size(page.width, page.height).fitSize(Size(bitmap.width, bitmap.height))
            // The crop is centred by splitting the leftover space evenly. Example: a 1080x1920
            // capture with a 1080x1080 fitted size starts at y = 420.
            val cropped = Bitmap.createBitmap(
                bitmap,
                ((bitmap.width - size.width) / 2).toInt(),
                ((bitmap.height - size.height) / 2).toInt(),
                size.width.toInt(),
                size.height.toInt()
            ).apply {
                // createBitmap can return its source bitmap. The capture is recycled only when it
                // is a separate object, so the crop stays usable.
                if (this != bitmap)
                    bitmap.recycle()
            }

            activity.doAsyncDefault(
                SaveDesignPreviewTask(page, activity, cropped, andDo)
            )
        } catch (ignored: Throwable) {
            ignored.logIfDebug(5)
            activity.pendingPageName = null
            andDo()
        }
    }
}
