/*
 * A view holder whose two bind hooks do nothing, so the view keeps whatever content it was
 * inflated with.
 */
package app.recycler;

import android.view.View;

import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.base.recycler.RecyclerViewHolder;

public final class PlaceholderViewHolder<T> extends RecyclerViewHolder<T> {
    public PlaceholderViewHolder(Recycler<T> recycler, View v) {
        super(recycler, v, false);
    }

    @Override
    public final void bind(int position, T item) { }

    @Override
    public final void onBindItem(int position, T data) { }
}
