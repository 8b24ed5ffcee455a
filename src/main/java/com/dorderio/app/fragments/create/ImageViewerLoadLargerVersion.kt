/*
 * Loads the item's large version into the viewer after the preview, fitted to the screen, and ends
 * with ImageViewerProgressHider. The URL comes from the large version, the item's own URL or an
 * argument; while waiting for an upload it first goes through pingForLinkThatIsGenerating with
 * ImageViewerPreviewResolver as its check. Without a known size the bitmap is fetched and measured
 * before the sized load is made.
 */
package com.dorderio.app.fragments.create

import android.view.Gravity
import androidx.core.view.GravityCompat
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.model.StockMedia.Version.ThumbnailSizing
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.getPlaceholderDrawable
import com.dorderio.app.utilities.pingForLinkThatIsGenerating
import com.dorderio.app.utilities.removeTabSegment
import com.dorderio.core.util.fetch
import com.dorderio.core.util.intoWithCallback
import com.dorderio.core.util.loadAsap
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToFloatSize
import kotlinx.android.synthetic.main.dialog_image_viewer.*

internal class ImageViewerLoadLargerVersion(
    private val item: StockMedia?,
    private val waitForUpload: Boolean,
    private val screenSize: Size,
    private val thumbSize: Size?
) : (ImageViewer, Boolean) -> Unit {
    companion object {
        /**
         * When success is true the image view's current drawable serves as placeholder, so the
         * preview stays visible while the larger image loads; otherwise a sized placeholder
         * drawable is built.
         */
        private fun loadScaledVersion(size: Size?, fragment: ImageViewer, url: String?, success: Boolean, onLoad: (ImageViewer, Boolean) -> Unit, item: StockMedia?, screenSize: Size, thumbSize: Size?) {
            if (size != null && size.width > 0f && size.height > 0f) {
                fragment.activity?.let { activity ->
                    val loadRequest = loadAsap(url).placeholderOrBrokenImage(if (success) fragment.ivImage?.drawable else getPlaceholderDrawable(activity, size, null), true).resizeToFloatSize(size.width, size.height).centerCrop(Gravity.TOP or GravityCompat.START)

                    fragment.ivImage?.let { loadRequest.intoWithCallback(it, fragment, onLoad) }
                }
            } else
                // Size is unknown, so the bitmap is fetched first to measure it
                loadAsap(url).fetch(fragment) { bitmap ->
                    if (bitmap == null) return@fetch
                    // Inside the fetch block the fragment is the receiver, so activity, ivImage
                    // and setLargeVersionSize refer to it.
                    activity?.let { activity ->
                        val size = if (item?.paid == true) ThumbnailSizing.fitThumbSize(bitmap, screenSize, item) else fitSize(Size(bitmap.width, bitmap.height), screenSize)

                        // ImageViewer already stored a size from the large version or thumbnail,
                        // so the measured size is kept only when both are missing.
                        if (item?.getBestLargeVersion() == null && thumbSize == null)
                            setLargeVersionSize(size)

                        val loadRequest = loadAsap(url).placeholderOrBrokenImage(if (success) ivImage?.drawable else getPlaceholderDrawable(activity, size, null), true).resizeToFloatSize(size.width, size.height).centerCrop(Gravity.TOP or GravityCompat.START)

                        ivImage?.let { loadRequest.intoWithCallback(it, this, onLoad) }
                    }
                }
        }
    }

    override fun invoke(fragment: ImageViewer, success: Boolean) {
        val onLoad = ImageViewerProgressHider

        val largeVersion = item?.getBestLargeVersion()
        // Uses the large version's size, or the thumbnail size if there is none; a null result
        // sends loading down the measuring path.
        val size = largeVersion?.size ?: item?.thumbSize
        val scaledSize = size?.let { fitSize(it, screenSize) }
        // Prefers the large version URL, then the item URL with its /tab/ segment removed, then
        // argUrlString.
        val url = largeVersion?.url ?: item?.url?.removeTabSegment("/tab/") ?: fragment.arguments?.getString("argUrlString")

        // With no URL the chain ends at once, hiding the progress indicator and re-enabling the
        // button.
        if (url.isNullOrEmpty())
            onLoad(fragment, false)
        else if (waitForUpload)
            url.pingForLinkThatIsGenerating(fragment, ImageViewerPreviewResolver) {
                loadScaledVersion(scaledSize, fragment, url, success, onLoad, item, screenSize, thumbSize)
            }
        else
            loadScaledVersion(scaledSize, fragment, url, success, onLoad, item, screenSize, thumbSize)
    }
}
