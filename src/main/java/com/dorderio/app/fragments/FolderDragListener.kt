/*
 * Highlights folder rows in a recycler list while something is dragged over it, and posts a
 * parent-change event when a drop lands on a row that accepts it. onDrag routes each drag action.
 * At start, every row whose view holder is a DropProvider pulses to its scale and back. On enter,
 * location and exit, findDropTarget picks the row under the pointer and canDrop checks it; the
 * chosen view is scaled up and kept in the shared dropView field while the previous one scales
 * back. On drop the same lookup and check run before the event is posted, and at the end every
 * provider view is reset to scale 1.
 */
package com.dorderio.app.fragments

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.DragEvent
import android.view.View
import android.view.ViewParent
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.app.model.Event
import com.dorderio.core.base.recycler.Recycler
import util.isExcluded

interface FolderDragListener : View.OnDragListener {
    interface DropProvider {
        val targetView: View?
        val scale: Float
        val parent: Any?

        fun allowsDrop(): Boolean

        /**
         * Accepts only when the drag carries local state that differs from this provider's parent,
         * and either parent is non-null or allowsDrop() agrees. With no targetView that is enough;
         * otherwise the pointer must fall inside dropView's bounds shifted into list coordinates.
         * For example, dropView at left 10 inside a row at left 40 gives xToParent 50, so x passes
         * only between 50 and 50 plus the width.
         */
        fun canDrop(event: DragEvent, recyclerView: RecyclerView, view: View?, dropView: View): Boolean {
            if (event.localState != null && event.localState != parent && (parent != null || allowsDrop())) {
                if (targetView == null)
                    return true

                var vg = dropView as? ViewParent
                var parent = vg?.parent
                var xToParent = 0
                var yToParent = 0

                // Sum the offsets up to the list so the drop view can be hit-tested in list coordinates
                while (vg != null && (vg == recyclerView || vg !is RecyclerView)) {
                    val v = vg as View
                    xToParent += v.left
                    yToParent += v.top

                    // The walk continues past recyclerView itself and stops only at an outer
                    // RecyclerView or the root, so those offsets are summed as well.
                    vg = parent
                    parent = parent?.parent
                }

                val w = dropView.width + xToParent
                val h = dropView.height + yToParent

                if (xToParent <= event.x && event.x <= w && yToParent <= event.y && event.y <= h)
                    return true
            }

            return false
        }
    }

    val recycler: Recycler<*>?

    private val recyclerView: RecyclerView?
        get() {
            // Yields the recycler's list only when it has no fragment or isExcluded holds for that
            // fragment; otherwise the getter is null and the drag handlers find no rows at all.
            fun Recycler<*>.checkRecyclerContainsViewAsDropTarget(): RecyclerView? =
                    if (fragment === null || isExcluded(fragment!!)) recyclerView else null

            return recycler?.checkRecyclerContainsViewAsDropTarget()
        }

    /**
     * The view currently scaled up as the drop target; set by the hover branch of onDrag and set
     * back to null by clearDropView and forEachDropProvider.
     */
    var dropView: View?

    private fun clearDropView(keepDrop: Boolean) {
        dropView?.let {
            ObjectAnimator.ofPropertyValuesHolder(it, PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f)).apply {
                duration = 200L
                start()
            }
        }
        dropView = null
    }

    /**
     * Visits each child row except the dragged view whose holder is a DropProvider, passing its
     * targetView or else the row itself; unless keepDrop is true, dropView is then forgotten
     * without animating back.
     */
    private fun forEachDropProvider(view: View?, keepDrop: Boolean, action: (View, DropProvider) -> Unit) {
        recyclerView?.run {
            for (i in 0 until childCount) {
                val v = getChildAt(i)

                if (v != view)
                    (recyclerView?.getChildViewHolder(v) as? DropProvider)?.apply {
                        action(targetView ?: v, this)
                    }
            }
        }

        if (!keepDrop)
            dropView = null
    }

    private fun findDropTarget(view: View?, event: DragEvent): View? {
        val listView = recyclerView ?: return null

        // For a Fragment implementer, climbs from the list to the view directly under the nearest
        // enclosing RecyclerView and subtracts its left and top from the event point; for example,
        // a top of 120 turns an event y of 300 into 180. Other implementers apply no offset.
        val recyclerParent = run {
            var vg = listView.parent
            var childOfVg: ViewParent = listView

            if (this is Fragment) {
                while (vg !is RecyclerView) {
                    childOfVg = vg
                    vg = childOfVg.parent
                }

                childOfVg as View
            }
            else null
        }

        return listView.findChildViewUnder(event.x - (recyclerParent?.left ?: 0), event.y - (recyclerParent?.top ?: 0))?.takeIf { it != view }
    }

    override fun onDrag(view: View?, event: DragEvent?): Boolean {
        when (event?.action) {
            DragEvent.ACTION_DRAG_STARTED -> {
                forEachDropProvider(view, true) { dropView, provider ->
                    ObjectAnimator.ofPropertyValuesHolder(dropView, PropertyValuesHolder.ofFloat("scaleX", provider.scale), PropertyValuesHolder.ofFloat("scaleY", provider.scale)).apply {
                        duration = 200L
                        repeatCount = 1
                        repeatMode = ValueAnimator.REVERSE
                        start()
                    }
                }
                return true
            }

            DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_EXITED -> {
                val v = findDropTarget(view, event)

                if (v == null) {
                    // With no row under the pointer the current highlight shrinks back, and only
                    // ACTION_DRAG_ENTERED reports true.
                    val keepDrop = event.action == DragEvent.ACTION_DRAG_ENTERED
                    clearDropView(keepDrop)
                    return keepDrop
                }

                val provider = recyclerView?.getChildViewHolder(v) as? DropProvider
                val dropView = provider?.targetView ?: v

                // Runs when the target changed, or when the provider has a separate targetView
                // that must be rechecked against the pointer on each move.
                if (dropView != this.dropView || dropView != v) {
                    // An exit or failed check clears the highlight; a passing check animates only
                    // when the target differs from the current one, so repeated location events
                    // over the same row don't restart the animation.
                    if (event.action != DragEvent.ACTION_DRAG_EXITED && provider != null && provider.canDrop(event, recyclerView!!, v, dropView)) {
                        if (dropView != this.dropView) {
                            clearDropView(false)
                            ObjectAnimator.ofPropertyValuesHolder(dropView, PropertyValuesHolder.ofFloat("scaleX", provider.scale), PropertyValuesHolder.ofFloat("scaleY", provider.scale)).apply {
                                duration = 200L
                                start()
                            }
                            this.dropView = dropView
                        }
                    } else {
                        clearDropView(false)
                    }
                }

                return event.action == DragEvent.ACTION_DRAG_ENTERED
            }

            DragEvent.ACTION_DROP -> {
                val v = findDropTarget(view, event)

                if (v != null) {
                    val provider = recyclerView?.getChildViewHolder(v) as? DropProvider
                    val canDrop = provider?.run {
                        canDrop(event, recyclerView!!, v, targetView ?: v)
                    } == true

                    if (canDrop) {
                        // The dragged item's local state goes out as payload and the target
                        // provider's parent as extra.
                        Event("cmdUpdateParentIdOfElement", payload = event.localState, extra = provider!!.parent).post(0L)
                    }
                }
            }

            // Resets the scale at once rather than animating, and passes keepDrop false so
            // dropView is also forgotten.
            DragEvent.ACTION_DRAG_ENDED ->
                forEachDropProvider(view, false) { dropView, _ ->
                    dropView.scaleX = 1f
                    dropView.scaleY = 1f
                }
        }

        // Only the started case and ACTION_DRAG_ENTERED return true; drop and end fall through to
        // false.
        return false
    }
}
