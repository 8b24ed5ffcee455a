/*
 * Adapter that derives the row count and row types from a weakly held recycler. Once the recycler
 * is gone, the count falls to 0 and every type is -3.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.core.base.recycler.Recycler;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class RecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public final WeakReference<Recycler<T>> recyclerRef;

    public RecyclerAdapter(Recycler<T> recycler) {
        this.recyclerRef = new WeakReference<>(recycler);

    }

    /**
     * A missing recycler or a null item list both count as zero items.
     */
    public final int getListSize() {
        int result = 0;

        var recycler = this.recyclerRef.get();
        if (recycler != null) {
            List<T> data = recycler.getItems();
            if (data != null)
                result = data.size();
        }

        return result;
    }

    @Override
    public final int getItemCount() {
        int result = getListSize();

        var recycler = this.recyclerRef.get();
        if (recycler != null) {
            // Example: 5 items, 2 headers, 1 footer and loading on gives 5 + 2 + 1 + 1 = 9 rows.
            result += recycler.getHeaderCount() + recycler.getFooterCount() + (recycler.getHasLoadingItem() ? 1 : 0);
            if (hasEmptyRow(recycler))
                result++;
        }

        return result;
    }

    @Override
    public final int getItemViewType(int position) {
        var recycler = this.recyclerRef.get();
        if (recycler == null)
            return -3;

        int index = recycler.toItemPosition(position);

        // Index -1 while loading maps to the footer type. Other negative indices are headers.
        if (index == -1 && recycler.getHasLoadingItem())
            return Recycler.FOOTER_VIEW;

        if (index < 0)
            return recycler.getHeaderViewType(position);

        // A loaded empty list shows one empty row in the place of its first item.
        if (index == 0 && hasEmptyRow(recycler))
            return recycler.getEmptyViewType();

        // Positions whose index lies past the data but still within the row count return type -1.
        if (index >= getListSize() && position < getItemCount()) {
            getListSize();
            recycler.getHeaderCount();
            recycler.getHasLoadingItem();
            return -1;
        }

        // Returns -3 when the index is out of range, or when headers are not fixed and the item at
        // that index is null.
        if (index >= getListSize() || (!recycler.isHeaderFixed() && (recycler.getItems()).get(index) == null))
            return -3;

        return recycler.getItemViewType(index);
    }

    /**
     * All three must hold; an empty list that is still loading shows no empty row.
     */
    private boolean hasEmptyRow(Recycler<T> recycler) {
        return getListSize() == 0 && recycler.isLoaded() && recycler.isEmptyViewEnabled();
    }
}
