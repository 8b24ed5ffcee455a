/*
 * Vertical staggered grid using the Recycler's span count; like the other coordinated managers, it
 * runs layout in Recycler.runLayout and scrolls with the Recycler's smoothScroller.
 */
package com.dorderio.core.base.recycler

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.lang.ref.WeakReference

open class CoordinatedStaggeredGridLayoutManager(
    recycler: Recycler<*>
) : StaggeredGridLayoutManager(recycler.spanCount, StaggeredGridLayoutManager.VERTICAL) {
    /**
     * Held weakly so the manager does not keep the Recycler alive; if it has been collected,
     * smooth scroll requests are ignored.
     */
    val recyclerRef: WeakReference<Recycler<*>> = WeakReference(recycler)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        if (recyclerRef.get() != null) {
            recyclerRef.get()!!.smoothScroller!!.targetPosition = position
            startSmoothScroll(recyclerRef.get()!!.smoothScroller!!)
        }
    }

    final override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) =
        Recycler.runLayout { super.onLayoutChildren(recycler, state) }
}
