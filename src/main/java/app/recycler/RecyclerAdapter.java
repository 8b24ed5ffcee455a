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
        if (recycler != null)
            result += recycler.getHeaderCount() + recycler.getSpacing() + (recycler.isLoading() ? 1 : 0);

        return result;
    }

    @Override
    public final int getItemViewType(int position) {
        var recycler = this.recyclerRef.get();
        // -3 is returned both when the recycler is gone and for indices with no usable item.
        if (recycler == null)
            return -3;

        int index = recycler.toSectionIndex(position);

        // Index -1 while loading maps to the footer type. Other negative indices use the
        // recycler's span size as the type.
        if (index == -1 && recycler.isLoading())
            return recycler.getFooterType();

        if (index < 0)
            return recycler.getSpanSize(position);

        if (index >= getListSize() && position < getItemCount()) {
            getListSize();
            recycler.getHeaderCount();
            recycler.isLoading();
            recycler.getOnScrollStopped();
            return -1;
        }

        // A null item is accepted only when the header is fixed.
        if (index >= getListSize() || (!recycler.isHeaderFixed() && (recycler.getItems()).get(index) == null))
            return -3;

        return recycler.getItemViewType(index);
    }
}
