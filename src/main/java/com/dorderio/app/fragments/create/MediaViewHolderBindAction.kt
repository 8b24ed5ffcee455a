/*
 * Binds one stock media item into a picker grid cell. invoke sizes the cell from the best
 * thumbnail version or from the item's own size. It then either decodes a local SVG on a
 * background thread or builds an image URL and passes it to loadImage. Holders are recycled, so
 * each async callback first checks that the holder still shows the captured position before
 * touching its views. A successful load with no versions writes the decoded size back into the
 * media and its asset. A failed load of a just-created item polls the URL and retries once.
 */
package com.dorderio.app.fragments.create

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import app.model.BrandKitSourceAsset as SizedBrandKitAsset
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.model.StockMedia
import com.dorderio.app.utilities.getCellSize
import com.dorderio.app.utilities.getPlaceholderDrawable
import com.dorderio.app.utilities.getSvgDrawable
import com.dorderio.app.utilities.pingForLinkThatIsGeneratingAsync
import com.dorderio.app.utilities.toMobileUrl
import com.dorderio.core.util.doAsync
import com.dorderio.core.util.placeholderOrBrokenImage
import com.dorderio.core.util.resize
import com.dorderio.core.util.resizeToGridCellSize
import com.dorderio.core.util.setContrastColor
import com.pixplicity.sharp.Sharp
import ui.isActive
import org.jetbrains.anko.uiThread
import svg.SvgHelper
import app.util.ThemeUtils
import java.io.File
import java.net.URL
import kotlin.math.min

/**
 * A no-argument function object, so the bind can be stored and run later as a plain callable; the
 * captured position is compared with holder.recyclerPosition to detect that the holder was rebound
 * meanwhile.
 */
class MediaViewHolderBindAction(
        
        private val item: Media,
        private val picker: MediaPicker,
        private val holder: MediaPicker.ViewHolder,
        private val position: Int
        
) : () -> Unit {
    
    companion object {
        
        /**
         * pingOnFailure decides whether a failed load of a just-created item starts polling; the
         * retry below passes false, so a chain polls at most once.
         */
        fun loadImage(
                holder: MediaPicker.ViewHolder,
                url: String?,
                bestV: StockMedia.Version?,
                cellSize: Size?,
                position: Int,
                
                picker: MediaPicker,
                media: Media,
                pingOnFailure: Boolean,
        ) {
            holder.loadImage(
                    url,
                    holder.image,
                    tag = holder,
                    resize = {
                        if (bestV != null && cellSize != null) {
                            // With a known cell size the bitmap is resized to exactly that size
                            // and cropped from the top-start corner, with a placeholder of the
                            // same size shown until it loads.
                            it.resize(cellSize.width, cellSize.height).centerCrop(Gravity.TOP or GravityCompat.START)
                                    .placeholderOrBrokenImage(getPlaceholderDrawable(holder.itemView.context, cellSize, null), true)
                        } else {
                            // Without a cell size the image is fitted to the grid cell with 4 dp
                            // padding.
                            it.resizeToGridCellSize(this, ThemeUtils.dpToPxInt(4))
                        }
                    },
                    callback = { success ->
                        if (success) {
                            // View changes apply only if the holder was not rebound to another
                            // item while the request ran.
                            if (position == holder.recyclerPosition) {
                                // Releases the fixed height set in invoke so the loaded drawable's
                                // own aspect ratio decides the height.
                                holder.image.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT

                                holder.image.requestLayout()

                                if (picker.isLockedItemHidden)
                                    holder.image.setContrastColor()
                            }

                            // With no versions the item has no known dimensions, so the drawable's
                            // intrinsic size becomes the media size; for example, a 300x200
                            // drawable sets media.size to 300f by 200f.
                            if (media.versions.isNullOrEmpty()) {
                                media.size.width = holder.image.drawable.intrinsicWidth.toFloat()
                                media.size.height = holder.image.drawable.intrinsicHeight.toFloat()

                                // The same size is copied into whichever of the two asset types
                                // carries a size.
                                if (media.asset != null) {
                                    ((media.asset as? BrandKitImage)?.size ?: (media.asset as? SizedBrandKitAsset)?.size)?.width =
                                            media.size.width
                                    ((media.asset as? BrandKitImage)?.size ?: (media.asset as? SizedBrandKitAsset)?.size)?.height =
                                            media.size.height
                                }
                            }
                        } else if (pingOnFailure && url != null && media.justCreated && position == holder.recyclerPosition) {
                            // The first lambda stays true only while the fragment is active and
                            // the holder still shows this position, so polling is tied to the
                            // visible cell.
                            pingForLinkThatIsGeneratingAsync(url, holder, 30, { _, _ ->
                                holder.recycler?.fragment?.isActive == true && position == holder.recyclerPosition
                            }) { _, success ->
                                media.justCreated = false
                                // Clearing justCreated on both objects stops later failed loads
                                // from polling again, because the failure branch requires
                                // media.justCreated.
                                media.asset?.justCreated = false

                                // Retries only after a successful ping on an unchanged holder,
                                // with pingOnFailure set to false.
                                if (position == holder.recyclerPosition && success) {
                                    // Retry
                                    MediaViewHolderBindAction.loadImage(holder, url, bestV, cellSize, position, picker, media, false)
                                }
                            }
                        } else if (position == holder.recyclerPosition) {
                            // A failed load that is not retried clears the tag on a holder that
                            // still shows this position.
                            holder.image.tag = null
                        }
                    }
            )
        }
    }

    /**
     * The cast means a Media that is not a StockMedia throws ClassCastException here.
     */
    override fun invoke() {
        with(item as StockMedia) {
            val bestV = getBestThumbVersion(picker.isTablet, true)

            // Uses the best thumbnail version's size first, and the item's size only when both
            // dimensions are positive; an item sized 0x0 with no version gets null, so the height
            // becomes WRAP_CONTENT.
            val cellSize = if (bestV != null || (item.size.width > 0f && item.size.height > 0f)) {
                val s = bestV?.size ?: item.size

                picker.getCellSize(s, padding = ThemeUtils.dpToPxInt(4))
            } else
                null

            // Setting the height before the image arrives lets the grid lay out each cell at its
            // final size.
            holder.image.layoutParams.height = cellSize?.height?.toInt() ?: ViewGroup.LayoutParams.WRAP_CONTENT

            picker.recyclerView.requestLayout()

            if (item.confirmedExtension == "svg") {
                holder.doAsync {
                    val svg = Sharp.loadFile(File(item.fileUrl ?: "")).getSvgDrawable()

                    uiThread {
                        val recycler = it.recycler
                        val fragment = recycler?.fragment

                        // Discards the decoded SVG if the fragment is gone or the holder now shows
                        // another position.
                        if (recycler != null && fragment != null && fragment.isActive && position == it.recyclerPosition) {
                            // Cancels any pending bitmap request for this view so that it cannot
                            // overwrite the SVG later.
                            it.recycler?.cancelImageRequest(it.image)
                            SvgHelper.prepareSvgForShowing(it.image)
                            it.image.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            it.image.setImageDrawable(svg)
                        }
                    }
                }
            } else {
                holder.image.setLayerType(View.LAYER_TYPE_HARDWARE, null)

                // Online photos prefer the asset's thumbnail URL and fall back to the item's own
                // thumbUrl.
                val urlToPegasus = if (item.isOnlinePhoto()) {
                    val asset = item.asset
                    if (asset != null) {
                        val url = asset.thumbUrl
                        if (url != null) {
                            when {
                                // When the screen's shorter side is over 720 px the URL goes
                                // through toMobileUrl; on a 1080x1920 screen, min gives 1080, so
                                // it is rewritten.
                                picker.screenSize.run { min(x, y) } > 720 -> url.toMobileUrl("/mobile/")
                                else -> url
                            }
                        } else {
                            item.thumbUrl
                        }
                    } else {
                        item.thumbUrl
                    }
                } else {
                    // A "file:" URL is parsed as it is, a plain path becomes a file URI, and a
                    // null fileUrl passes null to loadImage.
                    val localFileUrl = item.fileUrl
                    if (localFileUrl != null && localFileUrl.startsWith("file:"))
                        URL(localFileUrl).toString()
                    else
                        localFileUrl?.let { File(it).toURI().toURL().toString() }
                }

                // Binds always enable polling on failure; only the retry turns it off.
                loadImage(holder, urlToPegasus, bestV, cellSize, position, picker, item, true)
            }
        }
    }
    
}
