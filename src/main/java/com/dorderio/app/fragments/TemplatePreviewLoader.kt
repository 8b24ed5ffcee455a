/*
 * Loads a preview image for one grid cell through a chain of Picasso attempts, then starts a
 * one-time, low-priority preload of the items after it. `invoke` builds the URL and tries the
 * cache first, then the network. If that URL contains a CDN domain, it repeats both steps with a
 * URL built with the last argument set to `true`. Each retry runs only while the holder is still
 * bound to the same position. The `resizeDimensions` ref is written by the request-building
 * lambdas and read by `onPreviewLoaded`, which does nothing if no request ever set it.
 */
package com.dorderio.app.fragments

import app.billing2.Defaults

import android.graphics.Point
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.fragments.Templates.TemplateViewHolder
import com.dorderio.app.model.Size
import com.dorderio.app.network.reportCloudFrontConnectivity
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.loadPathWithPriority
import com.dorderio.core.util.nullIfEmpty
import com.dorderio.core.util.resizeToGridCell
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import kotlin.jvm.internal.Ref
import com.dorderio.core.util.Logger2
import app.model.DesignTemplate
import app.model.Document
import app.model.DesignFormat as Format
import app.model.Sized
import app.search.FragmentUtils
import resources.dpToPxInt

/**
 * A function object that starts loading one cell's preview when invoked; it keeps the holder,
 * adapter, optional restricted document, position, format and template it was built for.
 */
private class TemplatePreviewLoader(private val holder: TemplateViewHolder, private val templates: Templates, private val restrictedItem: Document?, private val position: Int, private val format: Format?, private val item: DesignTemplate): () -> Unit {
        companion object {
            /**
             * Runs after any successful load. If `item` had neither a format nor a size, it
             * records the drawable's size and may scroll and return early. Otherwise, when the
             * cell is at or past the last visible position, it starts a preload of the later items
             * once.
             */
            private fun onPreviewLoaded(holder: TemplateViewHolder, resizeDimensions: Ref.ObjectRef<Point?>, templates: Templates, index: Int, format: Format?, tag: String?, item: DesignTemplate) {
                resizeDimensions.element?.let { imageSize ->
                    Logger2.v("Finished image load $tag")
                    // In the cases where we didn't have the size up front, scroll behaviour
                    // dependent on the image size won't work until now which we've just
                    // got the size
                    if (format == null && item.size == null) {
                        // Without a format or stored size, the drawable's intrinsic size becomes
                        // the item size, e.g. a 600×800 drawable gives Size(600, 800).
                        item.size = Size(holder.previewView.drawable.intrinsicWidth, holder.previewView.drawable.intrinsicHeight)
                        // If the holder still shows this index, it scrolls to it again now that
                        // the size is known. The `return` skips preloading for this load.
                        if (index == holder.recyclerPosition) {
                            holder.recycler?.scrollToDataItem(index)
                            return
                        }
                    }

                    (holder.recycler as? Templates)?.run {
                        with (imageSize) {
                            // A height of 0 lets Picasso's resize keep the aspect ratio from the
                            // width alone; the measured cell height is used only when swipe
                            // refresh is off.
                            val height = if (templates.isSwipeRefreshEnabled) 0 else y

                            // A null or empty image tag skips preloading entirely. Otherwise all
                            // preload requests share one derived Picasso tag, so they can be
                            // paused or resumed as a group.
                            getImageTag().nullIfEmpty()?.let { "${it}_PRELOAD_QUEUE" }?.let { PRELOAD_QUEUE ->
                                if (index >= lastVisiblePosition) {
                                    // This reads and sets the flag under one lock, so only the
                                    // first caller sees false and starts the preload. The flag is
                                    // not reset here.
                                    val alreadyPreloading = synchronized(this@run) {
                                        hasStartedPreloading.also {
                                            hasStartedPreloading = true
                                        }
                                    }

                                    if (!alreadyPreloading) {
                                        // Dropping `index + 1` items leaves only later ones, so
                                        // offset 0 maps back to j = index + 1. For example, index
                                        // 4 and offset 2 give j = 7.
                                        items.drop(index + 1).forEachIndexed { offset, sized ->
                                            val j = offset + index + 1

                                            // With all formats shown, the format comes from the
                                            // `recents` entry with the template's id, falling back
                                            // to the adapter format. Otherwise the adapter format
                                            // is used unless it is null.
                                            val formatForPreloadingDocument = (if (isAllFormats()) {
                                                null
                                            } else {
                                                this@run.format
                                            }) ?: (if (sized is DesignTemplate) recents.find { it.id == sized.id } else null) ?: this@run.format

                                            // The page index is j minus the non-Document items
                                            // before it. For items [T, T, D, D] and j = 3, two
                                            // come before it, so page 1 is used.
                                            val size = if (hasRestrictedTemplate() && sized is Document) {
                                                sized.pages[j - items.subList(0, j).count { it !is Document }].buildUrlForProject(
                                                    sized,
                                                    formatForPreloadingDocument,
                                                    project,
                                                    false
                                                )
                                            } else {
                                                (sized as? DesignTemplate)?.let {
                                                    it.formatDimensions(
                                                        formatForPreloadingDocument,
                                                        project,
                                                        false
                                                    )
                                                }
                                            }

                                            // Items that yield no URL, either non-templates
                                            // outside page mode or a null result, are not
                                            // preloaded.
                                            if (size != null) {
                                                // Picasso holds targets only weakly, so storing each
                                                // one in `preloadTargets` under its URL keeps it
                                                // alive until the load ends.
                                                PreloadTarget(sized, size, null).also { target ->
                                                    preloadTargets[size] = target
                                                    // Preloads use low priority and the offline policy,
                                                    // so they are served only from Picasso's caches.
                                                    // They use the same resize as the visible cell.
                                                    loadPathWithPriority(
                                                        size,
                                                        Picasso.Priority.LOW
                                                    )
                                                        .resize(x, height)
                                                        .centerInside()
                                                        .networkPolicy(NetworkPolicy.OFFLINE)
                                                        .tag(PRELOAD_QUEUE)
                                                        .into(target)
                                                }
                                            }
                                        }
                                    }

                                    // The preload queue is resumed only while the fragment is
                                    // user-visible, active and not scrolling; in every other case
                                    // it is paused.
                                    if (isUserVisible && FragmentUtils.isActiveFragment(this@run) && recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE)
                                        resumeImageLoad(true)
                                    else
                                        pauseImageLoad(true)
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Starts the cache → network → fallback-cache → fallback-network chain for this cell.
         */
        override fun invoke() {
            // The scale type is reset because a recycled holder may still have CENTER_INSIDE from
            // an earlier failed load.
            holder.previewView.scaleType = ImageView.ScaleType.FIT_CENTER
            val format = format
            val item = item
            val position = position

            val project = templates.project
            val isShowingPages = templates.hasRestrictedTemplate()
            val tag = templates.getImageTag()
            // This ref is shared between the request lambdas, which set it, and `onPreviewLoaded`,
            // which reads it.
            val resizeDimensions = Ref.ObjectRef<Point?>()

            // Used for network attempts. It sizes the request to the grid cell with a 10dp value
            // and a height of the recycler minus its top padding, stores the result for
            // `onPreviewLoaded`, and sets the broken-image drawable for errors.
            val modification: (Recycler<Sized>, RequestCreator) -> Unit = { collector, it ->
                resizeDimensions.element =
                    it.resizeToGridCell(
                        collector,
                        collector.recyclerView,
                        10.dpToPxInt,
                        collector.recyclerView.height - collector.recyclerView.paddingTop
                    )
                it.error(R.drawable.ic_broken_image_gray_24dp)
            }

            // The cache-only variant applies the same sizing but never hits the network and skips
            // the fade-in.
            val cacheModification: (Recycler<Sized>, RequestCreator) -> Unit = { collector, it ->
                modification(collector, it)
                it.networkPolicy(NetworkPolicy.OFFLINE).noFade()
            }

            // In page mode, the URL comes from the restricted document's page, using the same
            // index formula as preloading; otherwise it comes from the template itself.
            val url = if (isShowingPages && restrictedItem != null)
                restrictedItem.pages[
                    position - templates.items.subList(0, position).count { it !is Document }
                ].buildUrlForProject(
                    restrictedItem,
                    format,
                    project,
                    false
                )
            else
                item.formatDimensions(format, project, false)

            // The first attempt reads only from the cache; the callback's receiver is passed along
            // as the holder.
            holder.loadImage(url, holder.previewView, tag, holder, cacheModification) { success ->
                if (success)
                    onPreviewLoaded(this, resizeDimensions, templates, position, format, tag, item)
                else if (recyclerPosition == position) {
                    // A cache miss is retried over the network only if the holder was not rebound
                    // to another position meanwhile.
                    loadImage(url, previewView, tag, this, modification) { success ->
                        if (success)
                            onPreviewLoaded(this, resizeDimensions, templates, position, format, tag, item)
                        else if (recyclerPosition == position) {
                            // The fallback is tried only when the failed URL contains one of the
                            // configured CDN domains.
                            val shouldTryCloudFrontInsteadOfEC2 = url != null && Defaults.cdnDomains.values.any { url.contains(it) }

                            if (!shouldTryCloudFrontInsteadOfEC2) {
                                if (recyclerPosition == position)
                                    // With no fallback, the error drawable is shown centred
                                    // instead of stretched.
                                    previewView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                            } else {
                                // The CDN copy could not be loaded, so retry with the live URL
                                val fallbackUrl = if (isShowingPages && restrictedItem != null)
                                    restrictedItem.pages[
                                        position - templates.items.subList(0, position).count { it !is Document }
                                    ].buildUrlForProject(
                                        restrictedItem,
                                        format,
                                        project,
                                        true
                                    )
                                else
                                    item.formatDimensions(format, project, true)
                                // The fallback URL goes through the same cache-then-network order.
                                loadImage(fallbackUrl, previewView, tag, this, cacheModification) { success ->
                                    if (success) {
                                        onPreviewLoaded(this, resizeDimensions, templates, position, format, tag, item)
                                    } else if (recyclerPosition == position) {
                                        loadImage(fallbackUrl, previewView, tag, this, modification) { success ->
                                            if (success) {
                                                // Both URLs are reported only when the first URL
                                                // failed and the fallback then loaded over the
                                                // network.
                                                if (url != null && fallbackUrl != null)
                                                    reportCloudFrontConnectivity(
                                                        recycler?.hostActivity,
                                                        url,
                                                        fallbackUrl
                                                    )

                                                onPreviewLoaded(this, resizeDimensions, templates, position, format, tag, item)
                                            } else if (recyclerPosition == position)
                                                // Once all four attempts fail, the error drawable is
                                                // centred, but only if the holder still shows this
                                                // position.
                                                previewView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
