// Stands in for LoopingLayout's LoopingLayoutManager (com.github.beksomega:loopinglayout, not served): a linear layout manager whose items repeat endlessly in both directions.
package com.bekawestberg.loopinglayout.library

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * scrollToPosition and smoothScrollToPosition are not overridden in this stub, so they leave the
 * list where it is, unlike the library, which brings the item into view.
 */
class LoopingLayoutManager @JvmOverloads constructor(
    context: Context,
    val orientation: Int = VERTICAL
) : RecyclerView.LayoutManager() {

    /** Adapter position and start offset of the first child, kept across layouts. */
    private var anchorIndex = 0
    private var anchorOffset = 0

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = orientation == HORIZONTAL

    override fun canScrollVertically() = orientation == VERTICAL

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            return
        }
        getChildAt(0)?.let {
            anchorIndex = getPosition(it)
            anchorOffset = startOf(it)
        }
        detachAndScrapAttachedViews(recycler)
        var index = anchorIndex.mod(itemCount)
        var offset = anchorOffset
        while (offset < extent && childCount < MAX_CHILDREN) {
            offset += addAt(recycler, index, offset, atEnd = true)
            index = (index + 1).mod(itemCount)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler)

    /** Moves every child by -delta, adds the wrapped neighbours that come into view and recycles those that left it. */
    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        if (childCount == 0 || itemCount == 0) return 0
        if (orientation == HORIZONTAL) offsetChildrenHorizontal(-delta) else offsetChildrenVertical(-delta)
        while (endOf(getChildAt(childCount - 1)!!) < extent && childCount < MAX_CHILDREN) {
            val last = getChildAt(childCount - 1)!!
            addAt(recycler, (getPosition(last) + 1).mod(itemCount), endOf(last), atEnd = true)
        }
        while (startOf(getChildAt(0)!!) > 0 && childCount < MAX_CHILDREN) {
            val first = getChildAt(0)!!
            addAt(recycler, (getPosition(first) - 1).mod(itemCount), startOf(first), atEnd = false)
        }
        for (i in childCount - 1 downTo 0) {
            val child = getChildAt(i)!!
            if (endOf(child) < 0 || startOf(child) > extent) removeAndRecycleView(child, recycler)
        }
        return delta
    }

    /** Adds the item at position, starting at offset (atEnd) or ending at it; returns its size along the axis. */
    private fun addAt(recycler: RecyclerView.Recycler, position: Int, offset: Int, atEnd: Boolean): Int {
        val view = recycler.getViewForPosition(position)
        if (atEnd) addView(view) else addView(view, 0)
        measureChildWithMargins(view, 0, 0)
        val size = if (orientation == HORIZONTAL) getDecoratedMeasuredWidth(view) else getDecoratedMeasuredHeight(view)
        val start = if (atEnd) offset else offset - size
        if (orientation == HORIZONTAL) {
            layoutDecoratedWithMargins(view, start, paddingTop, start + size, paddingTop + getDecoratedMeasuredHeight(view))
        } else {
            layoutDecoratedWithMargins(view, paddingLeft, start, paddingLeft + getDecoratedMeasuredWidth(view), start + size)
        }
        // An empty item would never fill the extent; count it as one pixel.
        return maxOf(size, 1)
    }

    private val extent get() = if (orientation == HORIZONTAL) width else height

    private fun startOf(view: View) = if (orientation == HORIZONTAL) getDecoratedLeft(view) else getDecoratedTop(view)

    private fun endOf(view: View) = if (orientation == HORIZONTAL) getDecoratedRight(view) else getDecoratedBottom(view)

    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL

        private const val MAX_CHILDREN = 200
    }
}
