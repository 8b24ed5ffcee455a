package com.dorderio.core.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.ViewIds;
import app.util.ThemeUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * Updates the title divider on scroll so it tracks whether the list has left the top.
 */
public final class DividerScrollListener extends RecyclerView.OnScrollListener {
    public final RecyclerFragment<?> screen;

    public DividerScrollListener(RecyclerFragment<?> recyclerFragment) {
        this.screen = recyclerFragment;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        Intrinsics.checkNotNullParameter(recyclerView, "recyclerView");
        // A direction of -1 checks upward, so this is true only when the list is not at its top.
        boolean zCanScrollVertically = recyclerView.canScrollVertically(-1);
        RecyclerFragment<?> recyclerFragment = this.screen;
        int i3 = ViewIds.vDividerTitle;
        View view2 = recyclerFragment.getView();
        View foundView = view2 != null ? view2.findViewById(i3) : null;
        View view = foundView instanceof View ? foundView : null;
        if (view != null && view.getId() == i3) {
            // A dedicated divider is shown only while the list is scrolled away from the top
            view.setVisibility(zCanScrollVertically ? View.VISIBLE : View.INVISIBLE);
        } else if (view != null) {
            // Without a dedicated divider, the found view gets toolbar elevation instead, and 0
            // when the list is at the top.
            view.setElevation(zCanScrollVertically ? ThemeUtils.getToolbarElevation() : 0.0f);
        }
    }
}
