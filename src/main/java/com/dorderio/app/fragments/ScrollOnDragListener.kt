/*
 * Auto-scrolls a list while something is dragged near its top or bottom edge. onDrag stores the
 * drag's screen Y in the shared companion lastDragY, computes a scroll delta, scrolls at once, and
 * posts a runnable that keeps scrolling every 40 ms until the delta reaches zero or the drag ends.
 * The list scrolled is the parent fragment's Recycler when there is one, otherwise the given
 * recycler. Both are held weakly and skipped once their fragment is detached. The bottom window
 * inset, kept in bottomOffset, moves the bottom trigger band up by that amount.
 */
package com.dorderio.app.fragments

import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.L
import app.search.FragmentUtils
import java.lang.ref.WeakReference
import app.util.ThemeUtils

open class ScrollOnDragListener(
    recycler: Recycler<*>
) : View.OnDragListener {
    protected val recyclerRef = WeakReference(recycler)
    private val scrollRef = WeakReference(
        (recycler.fragment?.parentFragment as? Recycler<*>) ?: recycler
    )
    /**
     * Height of each trigger band, in pixels; the scroll step grows the deeper the drag goes into
     * a band.
     */
    private val edgeSize = ThemeUtils.dpToPxInt(48)
    private val handler = Handler(Looper.getMainLooper())

    private val autoScroller = object : Runnable {
        override fun run() {
            val delta = computeScrollDelta()

            if (delta != 0) {
                getScrollableView()?.scrollBy(0, delta)
                // The runnable reschedules itself, so scrolling continues even when no new drag
                // events arrive.
                handler.postDelayed(this, 40)
            } else {
                handler.removeCallbacks(this)
            }
        }
    }

    var bottomOffset = 0

    init {
        val fragment = recycler.fragment
        if (fragment == null || FragmentUtils.isAttached(fragment))
            ThemeUtils.setOnApplyWindowInsets(recycler.recyclerView) { insets ->
                bottomOffset = insets.systemWindowInsetBottom
            }
    }

    private fun computeScrollDelta(): Int {
        var delta = 0

        val scrollableView = getScrollableView() ?: return 0
        val currentRecyclerView = recyclerRef.get().takeIf {
            val fragment = it?.fragment

            fragment == null || FragmentUtils.isAttached(fragment)
        }?.recyclerView ?: return 0

        if (currentRecyclerView != scrollableView) {
            val contextPositionOnScreen = IntArray(2)
            currentRecyclerView.getLocationOnScreen(contextPositionOnScreen)
            val recyclerY = contextPositionOnScreen[1]
            val verticalDistanceFromRecycler = lastDragY - recyclerY

            // If the dragging is happening in the RecyclerView of a child context, try to scroll only if
            // it's inside the bounds of this RecyclerView
            if (verticalDistanceFromRecycler in 0..currentRecyclerView.height)
                delta = delta(scrollableView, lastDragY)

            return delta
        } else {
            return delta(scrollableView, lastDragY)
        }
    }

    private fun getScrollableView(): RecyclerView? =
        scrollRef.get().takeIf {
            val fragment = it?.fragment

            fragment == null || FragmentUtils.isAttached(fragment)
        }?.recyclerView

    private fun delta(scrollableView: View, dragY: Int): Int {
        val contextPositionOnScreen = IntArray(2)
        scrollableView.getLocationOnScreen(contextPositionOnScreen)
        val scrollableViewY = contextPositionOnScreen[1]
        val verticalDistance = dragY - scrollableViewY

        // Example with edgeSize 144, bottomOffset 0 and height 1000: a distance of 40 gives 40-144
        // = -104, which scrolls up. A distance of 950 is above 856 and gives 950-1000+144 = 94,
        // which scrolls down. Anything in between gives 0.
        return if (verticalDistance < edgeSize)
            verticalDistance - edgeSize
        else if (verticalDistance > scrollableView.height - (edgeSize + bottomOffset))
            verticalDistance - scrollableView.height + (edgeSize + bottomOffset)
        else
            0
    }

    override fun onDrag(view: View?, event: DragEvent?): Boolean {
        if (view != null && event != null && event.action == DragEvent.ACTION_DRAG_LOCATION) {
            try {
                val contextPositionOnScreen = IntArray(2)
                view.getLocationOnScreen(contextPositionOnScreen)
                val dragY = contextPositionOnScreen[1] + event.y.toInt()
                lastDragY = dragY
                // Removing the pending runnable first keeps only one auto-scroll loop queued,
                // however many location events arrive.
                handler.removeCallbacks(autoScroller)

                val delta = computeScrollDelta()

                if (delta != 0) {
                    handler.postDelayed(autoScroller, 40)
                    val scrollableView = getScrollableView()
                    scrollableView?.scrollBy(0, delta)
                }
            } catch (e: Throwable) {
                // Failures while locating views are logged, and drag handling carries on.
                L.e(e, 6)
            }
        } else if (event != null && event.action == DragEvent.ACTION_DRAG_ENDED) {
            // Resetting the shared Y and removing the runnable stops any scrolling once the drag
            // is over.
            lastDragY = 0
            handler.removeCallbacks(autoScroller)
        }

        // True is returned only for started and entered events, which keeps this view receiving
        // later drag events; location and ended events return false.
        return event?.action == DragEvent.ACTION_DRAG_STARTED ||
                event?.action == DragEvent.ACTION_DRAG_ENTERED
    }

    companion object {
        /**
         * Shared by every instance as a screen Y in pixels, so nested listeners compute against
         * the same latest drag position.
         */
        var lastDragY: Int = 0
    }
}
