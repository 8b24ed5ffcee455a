/*
 * Click handler for three page actions, picked by mode. Mode 0 opens the current page, mode 1
 * duplicates it, and any other value opens the page animation settings. Each call goes straight to
 * the matching PageOrder method.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.fragments.editor.PageOrder;

import kotlin.jvm.internal.Intrinsics;

public final class PageOrderClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                PageOrder this$0 = this.order;
                int i = PageOrder.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // currentPage is read when the click happens, not when the listener is built, so
                // it follows later selection changes.
                this$0.onPageOpen(this$0.currentPage);
                return;
            }
            case 1: {
                PageOrder this$0 = this.order;
                int i = PageOrder.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.onPageDuplicate();
                return;
            }
            default: {
                PageOrder this$0 = this.order;
                int i = PageOrder.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.onPageAnimation();
                return;
            }
        }
    }

    /**
     * mode picks the action once; the same listener always does the same thing.
     */
    public PageOrderClickListener(PageOrder pageOrder, int i) {
        this.mode = i;
        this.order = pageOrder;
    }

    public final PageOrder order;
    public final int mode;
}
