/*
 * Shows a media item full screen in a dialog: a preview is loaded first, fitted to the screen, and
 * ImageViewerLoadLargerVersion then replaces it with the large version. When the preview size is
 * known it goes straight into the image view; otherwise the bitmap is fetched, measured and loaded
 * again from cache. largeVersionSize is filled in along the way and enables the remove-background
 * button, which ImageViewerProgressHider re-enables after loading. In the add and
 * background-remover flows that button is set up, and for a Media item a More button too, and the
 * dialog's minimum height grows to fit them.
 */
package com.dorderio.app.fragments.create

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.view.GravityCompat
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.model.StockMedia.Version.ThumbnailSizing
import com.dorderio.app.utilities.ensureFormatsLoaded
import com.dorderio.app.utilities.fitSize
import com.dorderio.app.utilities.getPlaceholderDrawable
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.util.fetch
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.intoWithCallback
import com.dorderio.core.util.loadAsap
import com.dorderio.core.util.loadFileHighPriority
import com.dorderio.core.util.onLaidOut
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resizeToFloatSize
import com.squareup.picasso.NetworkPolicy
import app.search.ResourceToastListener
import kotlinx.android.synthetic.main.dialog_image_viewer.*
import app.formats.MoreOptionsClickListener
import app.util.ThemeUtils
import java.io.File
import java.net.URL

class ImageViewer : DialogScreenFragment() {

    private val title = "Image Viewer"

    /**
     * Size of the large version, read by ImageViewerFlowCallback when opening the editor; null
     * until the item, the arguments or a measured bitmap supply one.
     */
    @JvmField
    var largeVersionSize: Size? = null

    /**
     * Stores the size and enables the button once a size exists; a null value never disables it,
     * and before the views exist only the field changes.
     */
    fun setLargeVersionSize(value: Size?) {
        largeVersionSize = value
        if (value != null) fabRemoveBackground?.isEnabled = true
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        flPreview.setOnClickListener { dismiss() }

        val waitForUpload = arguments?.getBoolean("argWaitForUpload", false) ?: false
        // A StockMedia under argLicenseable takes precedence over a Media under item.
        val item = arguments?.getFromBundle<StockMedia>("argLicenseable") ?: arguments?.getFromBundle<Media>("item")
        val point = ThemeUtils.getScreenSize(ThemeUtils.getAppContext(), false, null)
        val screenSize = Size(point.x, point.y)
        val thumbSize = item?.thumbSize ?: arguments?.getFromBundle<Size>("argPreviewBlankSize")

        // Prefers the best large version's size and falls back to the thumbnail size.
        setLargeVersionSize(item?.getBestLargeVersion()?.size ?: thumbSize)

        val loadLargerVersion = ImageViewerLoadLargerVersion(item, waitForUpload, screenSize, thumbSize)

        val previewSize = thumbSize?.let { fitSize(it, screenSize) }

        // While waiting for an upload an explicit argPreviewUrl wins; otherwise the item's
        // thumbUrl, then its best thumbnail URL, then the argument are tried in that order.
        val previewUrl = if (waitForUpload && arguments?.containsKey("argPreviewUrl") == true)
            arguments?.getString("argPreviewUrl")
        else
            item?.thumbUrl ?: item?.getBestThumbVersion(false)?.url ?: arguments?.getString("argPreviewUrl")

        // Without a preview URL, a media item is shown from its local file
        val loadRequest = if (previewUrl != null || item !is Media)
            loadAsap(previewUrl)
        else {
            // A file: URL is turned into a File through its URI, any other string is taken as a
            // path, and a null fileUrl gives a null file.
            val file = if (item.fileUrl?.startsWith("file:") == true) File(URL(item.fileUrl).toURI()) else item.fileUrl?.let { File(it) }
            loadFileHighPriority(file)
        }

        // A zero or negative size, such as a blank 0 by 0 argument, falls through to the fetch
        // branch that measures the bitmap.
        if (previewSize != null && previewSize.width > 0f && previewSize.height > 0f) {
            loadRequest.placeholderOrBrokenImage(getPlaceholderDrawable(requireActivity(), previewSize, null), true).resizeToFloatSize(previewSize.width, previewSize.height).centerCrop(Gravity.TOP or GravityCompat.START)

            if (previewUrl != null) {
                // The button stays disabled and the progress indicator visible until
                // ImageViewerProgressHider runs at the end of the larger-version chain.
                fabRemoveBackground?.isEnabled = false
                setProgressVisible(View.VISIBLE)
                loadRequest.intoWithCallback(ivImage, this@ImageViewer, loadLargerVersion)
            } else {
                // A local file has no larger version to chain to, so it is loaded without the
                // callback.
                loadRequest.into(ivImage)
            }
        } else
            loadRequest.fetch(this@ImageViewer) { bitmap ->
                if (bitmap == null) {
                    // A failed preview still moves on to the large version, with success false so
                    // a fresh placeholder is used instead of the current drawable.
                    loadLargerVersion(this, false)
                } else {
                    // Paid items are sized by ThumbnailSizing.fitThumbSize; others by fitting the
                    // bitmap's own dimensions to the screen.
                    val size = if (item?.paid == true) ThumbnailSizing.fitThumbSize(bitmap, screenSize, item) else fitSize(Size(bitmap.width, bitmap.height), screenSize)

                    // Only fills the size in when neither the item nor the arguments supplied one.
                    if (largeVersionSize == null)
                        setLargeVersionSize(size)

                    // The same request is sent again with the OFFLINE policy so the bitmap just
                    // fetched comes from cache, now with a placeholder and resize of the measured
                    // size; nothing happens if the fragment has lost its activity.
                    activity?.let { activity ->
                        loadRequest.networkPolicy(NetworkPolicy.OFFLINE).placeholderOrBrokenImage(getPlaceholderDrawable(activity, size, null), true).resizeToFloatSize(size.width, size.height).centerCrop(Gravity.TOP or GravityCompat.START)

                        if (previewUrl != null) {
                            ivImage?.let { loadRequest.intoWithCallback(it, this, loadLargerVersion) }
                        } else {
                            ivImage?.let { loadRequest.into(it) }
                        }
                    }
                }
            }

        val backRemoverFlow = arguments?.getBoolean("argBackRemoverFlow") == true
        // The background-remover flow always counts as a custom-size flow, and so does the add
        // flow.
        val useCustomSize = backRemoverFlow || arguments?.getBoolean("argAddFlow") == true

        if (useCustomSize && item != null) {
            fabRemoveBackground?.let { button ->
                if (!backRemoverFlow) {
                    button.setText(R.string.open_in_editor)
                    button.setIconResource(R.drawable.ic_edit_24dp)
                }

                button.setOnClickListener(ImageViewerClickListener(this, item, previewUrl, backRemoverFlow, button))
                button.show()
            }

            if (!backRemoverFlow && item is Media) {
                bMore?.let { button ->
                    button.setOnClickListener(MoreOptionsClickListener(this, item))
                    button.setOnLongClickListener(ResourceToastListener(R.string.more_options, button))

                    button.onLaidOut {
                        // Reserves twice each button's height, so a 48 px More button and a 56 px
                        // floating button give a minimum height of 96 + 112 = 208 px.
                        view?.minimumHeight = height * 2 + (fabRemoveBackground?.let { it.height * 2 } ?: 0)
                    }

                    button.visibility = View.VISIBLE
                }
            } else {
                fabRemoveBackground?.onLaidOut {
                    view?.minimumHeight = height * 2
                }
            }

            // User formats are loaded only when the cache is empty, so reopening the viewer does
            // not reload them.
            if (Cache.userFormatsCache.isEmpty())
                ensureFormatsLoaded(context, null)
        }
    }


    // Boilerplate --------------------------------------------------------------------------------

    override val screenName = title

    override val layoutRes = R.layout.dialog_image_viewer

}
