/*
 * A generic RecyclerView holder base that keeps only a weak reference to its owning Recycler, maps
 * adapter positions to item positions through it, and forwards clicks, layout waits and image
 * loads to it. Subclasses implement bind and may override the hooks for position changes, binding,
 * recycling and attach or detach. Click and long-click listeners are installed in init only when
 * clickable is true. Both kinds of click resolve validPosition before calling the recycler, so a
 * click on a stale or out-of-range row is dropped.
 */
package com.dorderio.core.base.recycler

import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.certificates.R
import com.dorderio.core.util.getToolbarActivityFromView
import com.dorderio.core.util.isLaidOutWithSize
import com.dorderio.core.util.onLaidOut
import com.squareup.picasso.RequestCreator
import app.search.AttachStateListener
import app.search.DigitalSignerAdapter
import app.search.PreDrawListener
import helpers.isDetachedOrDestroyed
import java.io.File
import java.lang.ref.WeakReference

abstract class RecyclerViewHolder<T>(
    recycler: Recycler<T>?,
    itemView: View,
    @JvmField
    val clickable: Boolean
) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener, View.OnLongClickListener {

    // region PROPERTIES

    private val recyclerRef = WeakReference(recycler)

    /**
     * The getter returns null once the recycler has been collected, so every caller must handle a
     * missing recycler.
     */
    val recycler: Recycler<T>?
        get() = recyclerRef.get()

    // endregion

    init {
        // Non-clickable holders get no item listeners, but setOnItemClickListener can still attach
        // one to a child view.
        if (clickable) {
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }
    }

    // region USEFUL FUNCTIONS

    abstract fun bind(position: Int, item: T)

    /**
     * @param position The resolved [getRecyclerPosition] of the item
     */
    open fun onPositionChanged(position: Int) {
    }

    open fun onBindItem(position: Int, item: T) {
    }

    /** Called when the view of the item at [position] is recycled. */
    open fun onRecycled(position: Int, item: T) {
    }

    val recyclerPosition: Int get() {
        // While the holder has no adapter position this is NO_POSITION (-1) and is returned
        // unmapped; any other value goes through toItemPosition.
        var position = adapterPosition

        if (position > RecyclerView.NO_POSITION && recycler != null)
            position = recycler!!.toItemPosition(position)

        return position
    }

    val validPosition: Int? get() {
        val position = adapterPosition

        // Requires a live recycler with an adapter and an adapter position inside 0 until
        // itemCount; anything else yields null.
        if (recycler?.adapter != null && RecyclerView.NO_POSITION < position && position < recycler!!.adapter!!.itemCount) {
            val recyclerPosition = recycler!!.toItemPosition(position)

            // The view type comes from the RecyclerView's own holder for itemView, defaulting to 0
            // when none is found.
            val headerType = recycler!!.recyclerView.getChildViewHolder(itemView)?.itemViewType ?: 0

            // view types of -4 and below never resolve to a valid item position
            if (headerType > -4) {
                // Non-clickable holders widen the accepted range to cover header and footer slots.
                val firstClickablePosition =
                    if (clickable) 0
                    else -recycler!!.headerCount

                val lastClickablePosition =
                    if (clickable) recycler!!.items.size
                    else recycler!!.items.size + recycler!!.footerCount

                // With 3 items, a clickable holder accepts 0 until 3, while a non-clickable one
                // with headerCount 2 and footerCount 1 accepts -2 until 4.
                if (recyclerPosition in firstClickablePosition until lastClickablePosition)
                    return recyclerPosition
            }
        }

        return null
    }

    open fun onViewAttached() {
    }

    open fun onViewDetached() {
    }

    fun onLaidOut(position: Int, onLayout: () -> Unit) {
        val recycler = recycler ?: return

        val fragment = recycler.fragment

        // The layout wait is registered only when there is no fragment or it is detached or
        // destroyed; otherwise nothing is scheduled.
        if (fragment == null || fragment.isDetachedOrDestroyed) {
            recycler.recyclerView.onLaidOut(recycler.fragment) {
                // The holder may be rebound before layout completes, so the callback runs only if
                // it still shows the same position.
                if (position == recyclerPosition)
                    onLayout()
            }
        }
    }

    fun <V : View> V.whenLaidOut(onLayout: (V.() -> Unit)) {
        val recycler = recycler ?: return

        val itemView = itemView

        val fragment = recycler.fragment

        val activity = getToolbarActivityFromView(this@whenLaidOut)

        // If the view is already laid out, attached and not mid configuration change, onLayout
        // runs at once; otherwise it waits for the next pre-draw.
        if ((activity == null || !activity.configChanged && activity.isDecorViewLaidOut()) && isLaidOutWithSize() && (fragment == null || fragment.isDetachedOrDestroyed) && itemView.parent != null)
            onLayout()
        else {
            // Both listeners share listenerRefs, which holds each of them only through a weak
            // reference.
            val listenerRefs = DigitalSignerAdapter(0)

            val preDrawListener = PreDrawListener(this@whenLaidOut, itemView, fragment, listenerRefs, onLayout)

            with (AttachStateListener(listenerRefs)) {
                listenerRefs.primary = WeakReference(preDrawListener)
                listenerRefs.secondary = WeakReference(this)
                this@whenLaidOut.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
                this@whenLaidOut.addOnAttachStateChangeListener(this)
            }
        }
    }

    fun dispatchItemClick(view: View, longClick: Boolean) {
        // A null validPosition means the row is stale or out of range, so the click is ignored.
        validPosition?.let { validPosition ->
            if (longClick)
                recycler!!.onItemLongClick(validPosition, view)
            else
                recycler!!.onItemClick(validPosition, view)
        }
    }

    fun setOnItemClickListener(view: View, action: (Int) -> Unit) {
        view.setOnClickListener {
            validPosition?.let { action.invoke(it) }
        }
    }

    // Images load through the recycler; the holder is the data of the result callback, which
    // therefore runs with the holder as `this` (for example to compare recyclerPosition).

    fun loadImage(
        path: String?, target: ImageView, tag: Any? = null,
        resize: (Recycler<T>.(RequestCreator) -> Unit)? = null,
        callback: (RecyclerViewHolder<T>.(Boolean) -> Unit)? = null
    ) {
        // Passing the holder as data makes it the receiver of callback, as the shared
        // image-loading comment describes.
        recycler?.loadImage(path, target, null, tag, this, resize, callback)
    }

    fun <C> loadImage(
        path: String?, target: ImageView, tag: Any?, data: C,
        resize: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (C.(Boolean) -> Unit)? = null
    ) {
        recycler?.loadImage(path, target, null, tag, data, resize, callback)
    }

    /** Loads the frame at [time] of the video at [path]. */
    fun loadImage(
        path: String?, target: ImageView, time: Long,
        resize: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (RecyclerViewHolder<T>.(Boolean) -> Unit)? = null
    ) {
        // Uses the recycler's video-frame loader instead of its image loader, passing time
        // through.
        recycler?.loadVideoFrame(path, target, time, null, this, resize, callback)
    }

    fun loadImage(
        file: File, target: ImageView,
        resize: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (RecyclerViewHolder<T>.(Boolean) -> Unit)? = null
    ) {
        recycler?.loadImage(file, target, null, this, resize, callback)
    }

    fun loadImage(
        @DrawableRes resId: Int, target: ImageView, tag: Any?,
        resize: (Recycler<T>.(RequestCreator) -> Unit)?,
        callback: (RecyclerViewHolder<T>.(Boolean) -> Unit)? = null
    ) {
        recycler?.loadImage(resId, target, tag, this, resize, callback)
    }

    // endregion

    // region IMPLEMENTATIONS

    override fun onClick(v: View) {
        dispatchItemClick(v, longClick = false)
    }

    override fun onLongClick(v: View): Boolean {
        dispatchItemClick(v, longClick = true)
        // Returning true consumes the long click, so no ordinary click follows it.
        return true
    }

    // endregion

    companion object {
        const val NO_FLAGS = 0
    }
}
