/*
 * Forwards recycle events from the RecyclerView to the app's own holders through a weak reference.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.base.recycler.RecyclerViewHolder;

import java.lang.ref.WeakReference;

/**
 * A [RecyclerView.RecyclerListener] that passes each recycled [RecyclerViewHolder] its position and
 * item, as long as the recycler is still alive.
 */
public final class RecycledViewListener<T> implements RecyclerView.RecyclerListener {
    public final WeakReference<Recycler<T>> recyclerRef;

    public RecycledViewListener(Recycler<T> recycler) {
        this.recyclerRef = new WeakReference<>(recycler);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        var recycler = recyclerRef.get();
        if (recycler == null)
            return;

        // Holders of any other type are ignored.
        var vh = holder instanceof RecyclerViewHolder ? (RecyclerViewHolder) holder : null;
        if (vh == null)
            return;

        Integer i = vh.getValidPosition();
        // Only clickable holders with a non-null position are notified. The item is read from the
        // holder's own recycler, not from recyclerRef.
        if (i != null && vh.clickable) {
            int position = i;
            vh.onRecycled(position, vh.getRecycler().getItems().get(position));
        }

    }
}
