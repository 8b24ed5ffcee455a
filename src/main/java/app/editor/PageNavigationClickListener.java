/*
 * One click handler for three page-order buttons, picked by mode. Mode 0 adds a page at
 * currentPage + 1, mode 1 opens page resizing, and any other value calls onPageAdd with -1.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.fragments.editor.PageOrder;

import kotlin.jvm.internal.Intrinsics;

public final class PageNavigationClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                PageOrder this$0 = this.order;
                int i = PageOrder.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // currentPage is read at click time, so the position follows the current
                // selection; with page 2 current, 3 is passed.
                this$0.onPageAdd(this$0.currentPage + 1);
                return;
            }
            case 1: {
                PageOrder this$0 = this.order;
                int i = PageOrder.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.onPageResize();
                return;
            }
            default: {
                PageOrder this$0 = this.order;
                int viewType = PageOrder.AddPageViewHolder.viewType;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.onPageAdd(-1);
                return;
            }
        }
    }

    /**
     * The mode is fixed at construction and is checked on every click in onClick.
     */
    public PageNavigationClickListener(PageOrder pageOrder, int i) {
        this.mode = i;
        this.order = pageOrder;
    }

    public final PageOrder order;
    public final int mode;
}
