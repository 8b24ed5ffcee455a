/*
 * Adapts a Recycler to RecyclerView. Creation maps view type codes to the empty layout, the
 * recycler's item layouts or a blank placeholder. Binding converts adapter positions to item
 * positions before passing data to the holder. The recycler is read through recyclerRef on every
 * call; when that yields no Recycler, creation falls back to a placeholder and binding does
 * nothing.
 */
package app.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.resource.LayoutIds
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.base.recycler.RecyclerViewHolder

class DefaultRecyclerAdapter<T>(recycler: Recycler<T>) : RecyclerAdapter<T, RecyclerView.ViewHolder>(recycler) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Unchecked cast: every holder bound here must be a RecyclerViewHolder, or this throws.
        holder as RecyclerViewHolder<T>

        (recyclerRef.get() as? Recycler<T>)?.run {
            // items is indexed by the section index. onPositionChanged still receives the raw
            // adapter position.
            val i = toItemPosition(position)
            // Non-clickable holders never receive item data, only the adapter position.
            if (holder.clickable) {
                val item = items[i]
                // A null item is bound only when the header is fixed. Otherwise the holder just
                // learns its position.
                if (item != null || isHeaderFixed) {
                    holder.bind(i, item)
                    onBindHolderView(i, holder.itemView)
                } else
                    holder.onPositionChanged(position)
            } else {
                holder.onPositionChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val recycler = recyclerRef.get() as? Recycler<T>

        // Prefers the recycler's inflater and otherwise inflates from the parent's context.
        val inflater = recycler?.inflater ?: viewGroup.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Every view type of -4 or below uses the empty layout.
        return if (recycler != null && viewType <= -4) {
            val v = inflater.inflate(recycler.emptyLayoutId, viewGroup, false)
            recycler.createEmptyViewHolder(viewType, v)
        } else if (recycler != null && viewType != -3 && (viewType != -2 || recycler.headerCount != 0) && (viewType != -1 || recycler.spacing != 0)) {
            val v = inflater.inflate(recycler.getLayoutRes(viewType), viewGroup, false)
            recycler.createViewHolder(viewType, v)
        } else {
            // The horizontal blank is used only for a horizontal LinearLayoutManager. Any other or
            // missing manager gets the vertical blank.
            val v = inflater.inflate(
                if ((recycler?.layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL)
                    LayoutIds.item_blank_horizontal
                else
                    LayoutIds.item_blank_vertical,
                viewGroup,
                false
            )
            // The recycler may be null here, since this branch also runs when recyclerRef yields
            // nothing.
            PlaceholderViewHolder(recycler, v)
        }
    }

    /**
     * Attach and detach are forwarded with the same cast, so these hooks also expect only
     * RecyclerViewHolder instances.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as RecyclerViewHolder<*>).onViewAttached()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as RecyclerViewHolder<*>).onViewDetached()
    }
}
