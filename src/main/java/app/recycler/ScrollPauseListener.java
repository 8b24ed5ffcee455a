/*
 * Pauses Picasso requests tagged with the RecyclerView while the user drags, and resumes them when
 * scrolling stops.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.util.PicassoKt;

import app.search.AppUtils;

import java.lang.ref.WeakReference;

public class ScrollPauseListener<T extends Recycler<?>> extends RecyclerView.OnScrollListener {
    public final WeakReference<T> recyclerRef;

    public ScrollPauseListener(T recycler) {
        this.recyclerRef = new WeakReference<>(recycler);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        Recycler<?> recycler = getRecycler();
        if (recycler == null)
            return;

        // The operators group as idle OR (cannot drag AND unmetered). So on an unmetered
        // connection without item dragging, even a drag resumes loading; a settling scroll
        // otherwise leaves the tag unchanged.
        if (newState == RecyclerView.SCROLL_STATE_IDLE || !recycler.canDragItems() && AppUtils.isUnmeteredConnection(recycler.getHostActivity())) {
            PicassoKt.getPicasso().resumeTag((Object)recyclerView);
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            PicassoKt.getPicasso().pauseTag((Object)recyclerView);
        }
    }

    /**
     * Returns null once the recycler has been collected.
     */
    public final T getRecycler() {
        return this.recyclerRef.get();
    }
}
