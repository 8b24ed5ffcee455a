/*
 * Vertical, non-reversed grid layout manager whose span count comes from the given Recycler and
 * whose layout passes run inside Recycler.runLayout. onLayoutChildren is final, so subclasses
 * cannot skip that wrapper.
 */
package com.dorderio.core.base.recycler

import android.annotation.SuppressLint
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference

@SuppressLint("WrongConstant")
open class CoordinatedGridLayoutManager(
    recycler: Recycler<*>
) : GridLayoutManager(recycler.recyclerView.context, recycler.spanCount, GridLayoutManager.VERTICAL, false) {
    val recyclerRef: WeakReference<Recycler<*>> = WeakReference(recycler)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        if (recyclerRef.get() != null) {
            // The Recycler's one smoothScroller is reused with a new target each time; it must be
            // non-null. Nothing happens if the weakly held Recycler is gone.
            recyclerRef.get()!!.smoothScroller!!.targetPosition = position
            startSmoothScroll(recyclerRef.get()!!.smoothScroller!!)
        }
    }

    final override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) =
        Recycler.runLayout { super.onLayoutChildren(recycler, state) }
}
