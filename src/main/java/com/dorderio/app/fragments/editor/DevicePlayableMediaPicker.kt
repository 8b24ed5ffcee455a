/*
 * Extends the device picker so that one item at a time can play inside its row. `playingItem`
 * marks that item, and getItemViewType gives it view type 1. ProgressViewHolder reports playback
 * failures into failedItems. Playback is stopped, and playingItem is cleared, when the page is
 * hidden or paused, when the item fails, and when its row is detached.
 */
package com.dorderio.app.fragments.editor

import resources.color

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Media
import com.dorderio.certificates.R
import ui.isRtl
import app.util.ThemeUtils.getColor
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

abstract class DevicePlayableMediaPicker : DeviceMediaPicker() {
    /**
     * For example, a large tablet in landscape gets 3 columns, a phone in landscape gets 2, and a
     * phone in portrait gets 1.
     */
    final override val spanCount get() =
            if (isLargeTablet && isLandscape) 3 else if (isTablet || isLandscape) 2 else 1

    var playingItem: Media? = null
    var playerViewCache = mutableMapOf<Int, View>()
    /**
     * Items are only ever added here, never removed; the set is backed by a ConcurrentHashMap.
     */
    val failedItems: MutableSet<Media> = Collections.newSetFromMap(ConcurrentHashMap<Media, Boolean>())

    fun refreshPlayingHolder() {
        playingItem?.let { item ->
            if (items.contains(item)) {
                // The data index is mapped through toAdapterPosition before the holder lookup. An
                // unbound row, or one that is not a ProgressViewHolder, is skipped.
                val i = toAdapterPosition(items.indexOf(item))
                val h = recyclerView.findViewHolderForAdapterPosition(i)

                (h as? ProgressViewHolder)?.updatePlayState()
            }
        }
    }

    abstract inner class PlayableMediaViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        init {
            // Any current item is stopped silently before the tapped item becomes playingItem, so
            // at most one item plays.
            setOnItemClickListener(v.findViewById<View>(R.id.bPlay)) { i: Int ->
                if (playingItem != null)
                    stopPlayingItem(showError = false)

                playingItem = items[i]
                scrollToDataItem(i)
            }
        }
    }

    abstract inner class ProgressViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val progressBar: View = v.findViewById<View>(R.id.progressBar)

        fun onPlaybackError(positionOnError: Int, item: Media) {
            // Ignores stale errors: the holder must still be at the failing position, and the item
            // must still be playingItem.
            if (positionOnError == recyclerPosition && item == playingItem) {
                progressBar.visibility = View.GONE

                showSnackbarRes(R.string.unable_open_file, textAndActionColor = color(R.color.error), actionTextRes = android.R.string.ok)
                failedItems += item

                if (itemView.isViewFullyVisible(false))
                    updatePlayState()

                playingItem = null

                scrollToDataItem(positionOnError)
            }
        }

        abstract fun updatePlayState()
    }

    /**
     * Only the playing item gets type 1, so changing playingItem changes the layout type of its
     * row.
     */
    final override fun getItemViewType(position: Int) =
            if (items[position] == playingItem) 1 else super.getItemViewType(position)

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)

        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}

            override fun onChildViewDetachedFromWindow(view: View) {
                // When a row leaves the window while the playing item is in it, playback state is
                // cleared and the list is scrolled back to that item.
                if (view.isViewFullyVisible(true)) {
                    val h = recyclerView.findContainingViewHolder(view) as? ProgressViewHolder

                    if (h != null) {
                        h.updatePlayState()

                        val position = h.validPosition
                        val item = position?.let { items[position] }

                        if (position != null && item != null && item == playingItem) {
                            playingItem = null

                            scrollToDataItem(position)
                        }
                    }
                }
            }
        })
    }

    abstract fun View.isViewFullyVisible(checkVisibility: Boolean): Boolean

    fun stopPlayingItem(showError: Boolean) {
        playingItem?.let { item ->
            if (items.contains(item)) {
                // With showError, the failure is reported and recorded; a silent stop only clears
                // state.
                if (showError) {
                    showSnackbarRes(R.string.unable_open_file, textAndActionColor = color(R.color.error), actionTextRes = android.R.string.ok)
                    failedItems += item
                }

                val i = toAdapterPosition(items.indexOf(item))

                // The holder's play state is updated only if its view is fully visible.
                if ((recyclerView.findViewHolderForAdapterPosition(i) as? ProgressViewHolder)?.itemView?.let { it.isViewFullyVisible(false) } == true)
                    (recyclerView.findViewHolderForAdapterPosition(i) as? ProgressViewHolder)?.updatePlayState()

                playingItem = null

                // Runs after playingItem is cleared, so the row is updated with its normal view
                // type.
                updateItem(item)
            }
        }
    }

    /**
     * Uses playerViewCache instead of the parent's viewCache, and clearCache below clears only
     * this map.
     */
    override fun findViewCached(id: Int): View? =
            playerViewCache[id] ?: view?.findViewById<View>(id)?.also { playerViewCache[id] = it }

    final override fun onUserVisibilityChanged(visibleToUser: Boolean) {
        super.onUserVisibilityChanged(visibleToUser)

        if (!visibleToUser)
            stopPlayingItem(showError = false)
    }

    final override fun onPause() {
        // Stops playback before the superclass pause runs.
        stopPlayingItem(showError = false)

        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    override fun clearCache() {
        playerViewCache.clear()
    }
}
