/*
 * A smooth scroller whose vertical target area stops above the host activity's bottom offset, so a
 * scrolled-to item is fitted inside the remaining space; when the layout cannot scroll vertically,
 * dy is 0.
 */
package app.recycler

import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.dorderio.core.base.recycler.Recycler
import java.lang.ref.WeakReference

class RecyclerSmoothScroller(recycler: Recycler<*>) : LinearSmoothScroller(recycler.recyclerView.context) {
    val recyclerRef = WeakReference(recycler)

    override fun calculateDyToMakeVisible(view: View, snapPreference: Int) =
        if (layoutManager?.canScrollVertically() == true) {
            val params = view.layoutParams as RecyclerView.LayoutParams
            val viewTop = layoutManager!!.getDecoratedTop(view) - params.topMargin
            val viewBottom = layoutManager!!.getDecoratedBottom(view) + params.bottomMargin
            val boxTop = layoutManager!!.paddingTop
            // The box ends above getBottomOffset(). With no recycler or no toolbarActivity, the
            // offset is 0 and the box is the padded list height.
            val boxBottom = layoutManager!!.height - layoutManager!!.paddingBottom - (recyclerRef.get()?.toolbarActivity?.getBottomOffset() ?: 0)
            calculateDtToFit(viewTop, viewBottom, boxTop, boxBottom, snapPreference)
        } else 0
}
