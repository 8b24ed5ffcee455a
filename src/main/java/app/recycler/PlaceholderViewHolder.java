package app.recycler;

import android.view.View;

import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.base.recycler.RecyclerViewHolder;

public final class PlaceholderViewHolder extends RecyclerViewHolder<Object> {
    public PlaceholderViewHolder(Recycler<Object> recycler, View v) {
        super(recycler, v, false);
    }

    @Override
    public final void onBindItem(int position, Object data) { }
}
