/*
 * Base for brand-kit lists whose items play media. It tracks at most one selectedItem and gives it
 * view type 187, so that item binds with its own layout. Playback is stopped when the item is
 * deselected, scrolled off screen, hidden or paused. Subclasses supply stopPlayback and
 * ProgressViewHolder.resetProgress, and progress is reset only when stopPlayback reports true.
 * Items that fail to open go into failedItems, a set backed by a ConcurrentHashMap.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.utilities.updateAppBar
import com.dorderio.certificates.R
import helpers.isAttached
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import app.model.BrandKitAsset
import app.model.VideoAsset as MediaAsset
import app.util.ThemeUtils.getColor
import resources.color
abstract class PlayableBrandKitElements<T : BrandKitAsset> : BrandKitElements<T>() {
    var selectedItem: T? = null

    val failedItems: MutableSet<T> = Collections.newSetFromMap(ConcurrentHashMap())

    fun refreshSelectedItem() {
        // This acts only while the item is still listed and the fragment is attached; if its
        // holder is off screen, the lookup finds nothing and no reset happens.
        selectedItem?.takeIf { it in items && isAttached }?.let { innerItem ->
            recyclerView.findViewHolderForAdapterPosition(toAdapterPosition(items.indexOf(innerItem)))?.let {
                (it as? PlayableBrandKitElements<T>.ProgressViewHolder)?.resetProgress()
            }
        }
    }

    override fun selectItem(item: T) {
        // Picking the selected item again does nothing. Picking another one first deselects the
        // old one, so only one item is ever selected.
        if (item != selectedItem) {
            if (selectedItem != null)
                deselectItem()

            selectedItem = item
            // updateItem rebinds the item so getItemViewType can switch it to 187.
            updateItem(item)
        }
    }

    fun deselectItem() {
        // If the selected item has left items, nothing is stopped and selectedItem stays set.
        selectedItem?.takeIf { it in items }?.let { innerItem ->
            (recyclerView.findViewHolderForAdapterPosition(toAdapterPosition(items.indexOf(innerItem))) as? PlayableBrandKitElements<T>.ProgressViewHolder)?.apply {
                if (stopPlayback(itemView, false))
                    resetProgress()
            }

            // selectedItem is cleared before updateItem, so the rebind gets the item's normal view
            // type.
            selectedItem = null
            updateItem(innerItem)
        }
    }

    abstract fun stopPlayback(v: View, isDetached: Boolean = false): Boolean

    abstract inner class ProgressViewHolder(v: View) : NamedElementViewHolder(v, true) {
        val progressBar = v.findViewById<View>(R.id.progressBar)!!

        abstract fun resetProgress()

        fun showOpenError(position: Int, item: MediaAsset) {
            // Errors for a holder that has moved, or for an item no longer selected, are ignored.
            if (position == recyclerPosition && item == selectedItem) {
                progressBar.visibility = View.GONE
                showSnackbarRes(
                    R.string.unable_open_file,
                    textAndActionColor = color(R.color.error),
                    actionTextRes = android.R.string.ok
                )
                failedItems += item as T
                if (stopPlayback(itemView, false))
                    resetProgress()
                selectedItem = null
                // Scrolling to the position brings the item back into view after its selection is
                // dropped.
                scrollToDataItem(position)
            }
        }
    }

    abstract inner class PlayableMediaViewHolder(v: View) : NamedElementViewHolder(v, true) {
        init {
            setOnItemClickListener(v.findViewById<View>(R.id.bPlay)) { selectItem(items[it]) }
        }
    }

    open inner class PlayableMoreViewHolder(v: View) : ItemRecyclerHolder(v) {
        init {
            v.setOnClickListener(ViewClickDispatcher(this@PlayableBrandKitElements, 23))
        }
    }

    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        updateAppBar(activity, false)

        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewDetachedFromWindow(view: View) {
                // isDetached is true here. The holder is looked up only while the fragment is
                // still attached.
                if (stopPlayback(view, true)) {

                    if (isAttached) {
                        val holder = recyclerView.findContainingViewHolder(view) as? PlayableBrandKitElements<T>.ProgressViewHolder

                        if (holder != null) {
                            holder.resetProgress()

                            val position = holder.recyclerPosition
                            val item = position?.let { items[it] }

                            // The selection is dropped only when the detached view held the
                            // selected item.
                            if (position != null && item != null && item == selectedItem) {
                                selectedItem = null
                                scrollToDataItem(position)
                            }
                        }
                    }
                }
            }

            override fun onChildViewAttachedToWindow(view: View) { }
        })
    }

    // The playing item gets its own view type
    final override fun getItemViewType(position: Int): Int {
        // The selected item always gets 187, whatever the superclass would return for that
        // position.
        return if (items[position] == selectedItem)
            187
        else
            super.getItemViewType(position)
    }

    final override fun onUserVisibilityChanged(visible: Boolean) {
        super.onUserVisibilityChanged(visible)

        // Hiding the list stops playback, but showing it again does not restart it.
        if (!visible)
            deselectItem()
    }

    final override fun onPause() {
        // Playback stops before super.onPause runs.
        deselectItem()
        super.onPause()
    }
}
