/*
 * Adds extra space, given in dp and turned into pixels, below each item in the list's last row.
 * How the last row is found depends on the layout manager: span groups for a grid, the final
 * spanCount positions for a staggered grid, and the single last position otherwise.
 */
package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.util.ThemeUtils
import com.dorderio.core.base.recycler.Recycler
import java.lang.ref.WeakReference

/**
 * Leaves bottomSpacing dp below the last row, so the end of the list can scroll clear of the
 * buttons floating over it.
 */
class SpacingDecoration(recycler: Recycler<*>, private val bottomSpacing: Int) : RecyclerView.ItemDecoration() {

    private val recyclerRef = WeakReference(recycler)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = state.itemCount - 1
        // Skips views with no adapter position and empty lists, where last would be -1.
        if (position == RecyclerView.NO_POSITION || last < 0)
            return

        val isLastRow = when (val manager = parent.layoutManager) {
            is GridLayoutManager -> {
                val lookup = recyclerRef.get()?.spanSizeLookup ?: manager.spanSizeLookup
                // Items in the same span group as the last item are on the last row. With span
                // count 3 and seven one-span items, position 6 is alone in group 2.
                lookup.getSpanGroupIndex(position, manager.spanCount) == lookup.getSpanGroupIndex(last, manager.spanCount)
            }
            is StaggeredGridLayoutManager -> position > last - manager.spanCount
            else -> position == last
        }

        if (isLastRow)
            // Adds to the offset rather than replacing it, so any bottom offset already set is
            // kept.
            outRect.bottom += ThemeUtils.dpToPxInt(bottomSpacing)
    }
}
