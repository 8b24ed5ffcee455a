/*
 * Sets grid cell offsets from the state of a weakly held recycler. Top space comes from pinned
 * items, either the cell's own or one between it and the previous cell in its column. The first
 * row otherwise gets the fixed spacing. A cell followed by a pinned item also gets trailing space
 * for the rest of its row.
 */
package app.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.core.base.recycler.Recycler;

import app.util.ThemeUtils;

import java.lang.ref.WeakReference;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public final WeakReference<Recycler<?>> recyclerRef;
    public final int topSpacing;

    public GridSpacingDecoration(Recycler<?> recycler) {
        this.recyclerRef = new WeakReference<>(recycler);
        // Read once here; later changes to the recycler's spacing are not picked up.
        this.topSpacing = recycler.getSpacing();
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Recycler<?> recycler = recyclerRef.get();
        if (recycler == null)
            return;

        int position = parent.getChildAdapterPosition(view);
        int index = recycler.toItemPosition(position);

        // Adapter positions that map outside the item list get no offset at all.
        if (index > -1 && index < recycler.getItems().size()) {
            int top = recycler.isPinned(index) ? recycler.getItemPadding(index) : 0;

            if (recycler.getSpanCount() > 1 && recycler.getSpanSizeLookup() != null) {
                GridLayoutManager.SpanSizeLookup lookup = recycler.getSpanSizeLookup();

                int spanIndex = lookup.getSpanIndex(position, recycler.getSpanCount());
                // Walks back until it reaches a cell with the same span index, which is the one
                // above in this column. Any pinned cell passed on the way gives this cell its own
                // padding.
                for (int itemBeforeIndex = index - 1; top == 0 && itemBeforeIndex > -1; --itemBeforeIndex) {
                    GridLayoutManager.SpanSizeLookup spanLookup = recycler.getSpanSizeLookup();
                    int i = spanLookup.getSpanIndex(recycler.toAdapterPosition(itemBeforeIndex), recycler.getSpanCount());
                    if (i == spanIndex) {
                        break;
                    }

                    top = recycler.isPinned(itemBeforeIndex) ? recycler.getItemPadding(index) : 0;
                }

                if (spanIndex < recycler.getSpanCount() - 1 && index < recycler.getItems().size() - 1 && recycler.isPinned(index + 1)) {
                    int recyclerWidth = recycler.getRecyclerView().getWidth() - recycler.getRecyclerView().getPaddingLeft() - recycler.getRecyclerView().getPaddingRight();
                    // Integer math; e.g. a width of 1000 with 3 spans gives 1000 - 1000/3 = 667
                    // for span 0 and 1000 - 2000/3 = 334 for span 1.
                    int padding = recyclerWidth - (spanIndex + 1) * recyclerWidth / recycler.getSpanCount();

                    // In right-to-left layouts the trailing side is the left edge.
                    if (ThemeUtils.isRtl()) {
                        outRect.left += padding;
                    } else {
                        outRect.right += padding;
                    }
                }
            }

            // Only indices below the span count, the first row, fall back to topSpacing, and only
            // when no pinned padding applies.
            if (top == 0 && index < recycler.getSpanCount())
                top = this.topSpacing;

            // Adds to whatever the rect already holds rather than replacing it.
            outRect.top += top;
        }
    }
}
