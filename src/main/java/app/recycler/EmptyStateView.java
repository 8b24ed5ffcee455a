/*
 * Defines what an empty-list view must provide, plus helpers that act on it through its recycler.
 * The helpers cast the view to RecyclerViewHolder, so implementations must also extend it or the
 * cast throws.
 */
package app.recycler;

import android.widget.TextView;

import com.dorderio.core.base.recycler.RecyclerViewHolder;

import app.resource.StringIds;
import com.dorderio.core.util.Logger2;

public interface EmptyStateView {
    TextView getTextView();
    void onDetached();
    void clearText();

    final class EmptyStateHelper {
        public static void updateVisibility(EmptyStateView emptyStateView) {
            var recycler = ((RecyclerViewHolder) emptyStateView).getRecycler();
            // A missing recycler counts the same as offline mode, so the view is detached rather
            // than cleared.
            final boolean valid = recycler != null && !recycler.isOfflineMode();

            if (!valid) {
                emptyStateView.onDetached();
            } else {
                emptyStateView.clearText();
            }
        }

        public static void updateMessage(EmptyStateView emptyStateView) {
            var recycler = ((RecyclerViewHolder) emptyStateView).getRecycler();
            // Without a recycler the no_results string is used.
            int emptyTextResId = recycler != null ? recycler.getEmptyTextResId() : StringIds.no_results;
            // An id of 0 means the recycler has no text resource, so its empty title is shown
            // instead.
            if (emptyTextResId != 0)
                Logger2.setText(emptyStateView.getTextView(), emptyTextResId);
            else {
                TextView textView = emptyStateView.getTextView();
                var currentRecycler = ((RecyclerViewHolder) emptyStateView).getRecycler();
                textView.setText(currentRecycler != null ? currentRecycler.getEmptyTitle() : null);
            }
        }
    }
}
