/*
 * Tells the grid how many spans each position takes. Rows outside the item list and full-span
 * items take the whole row. An item followed by a pinned item stretches to the end of its row, and
 * all other items use the recycler's own span size.
 */
package app.recycler;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dorderio.core.base.recycler.Recycler;

import java.lang.ref.WeakReference;
import kotlin.collections.CollectionsKt;

public class SpanSizeProvider extends GridLayoutManager.SpanSizeLookup {
    public final WeakReference<Recycler<?>> recyclerRef;

    public SpanSizeProvider(Recycler<?> recycler) {
        this.recyclerRef = new WeakReference<>(recycler);
    }

    @Override
    public int getSpanSize(int position) {
        var recycler = recyclerRef.get();
        if (recycler == null)
            return 1;

        int index = recycler.toItemPosition(position);
        // getOrNull yields null for negative or too-large indices, so header and footer rows take
        // the whole row.
        if (CollectionsKt.getOrNull(recycler.getItems(), index) != null && !recycler.isFullSpanAt(index)) {
            if (recycler.getSpanCount() > 1 && index < recycler.getItems().size() - 1 && recycler.isPinned(index + 1)) {
                int hiddenHeaders = 0;
                int currentSpan = 0;

                // Replays placement from item 0, assuming one span per item. Columns skipped after
                // each earlier item followed by a pinned item are counted in hiddenHeaders.
                // Example: 3 spans, index 1, only item 2 pinned: item 0 sits at span 0 and item 1
                // at span 1, so the result is 3 - 1 = 2.
                for(int itemIndex = 0; itemIndex <= index; ++itemIndex) {
                    currentSpan = (itemIndex + hiddenHeaders) % recycler.getSpanCount();
                    if (currentSpan < recycler.getSpanCount() - 1 && itemIndex < index && recycler.isPinned(itemIndex + 1)) {
                        int lastSpan = recycler.getSpanCount() - 1;
                        hiddenHeaders += lastSpan - currentSpan;
                    }
                }

                return recycler.getSpanCount() - currentSpan;
            } else {
                return recycler.getSpanSize(index);
            }
        } else {
            return recycler.getSpanCount();
        }
    }
}
