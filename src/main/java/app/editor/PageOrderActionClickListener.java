/*
 * Click handler for two page actions, picked by mode: 0 deletes the page, and any other value
 * changes its template. Both act on whatever state the PageOrder holds when the click arrives.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.fragments.editor.PageOrder;

import kotlin.jvm.internal.Intrinsics;

public final class PageOrderActionClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                PageOrder this$0 = this.order;
                int i = PageOrder.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.onPageDelete();
                return;
            }
            default: {
                PageOrder this$0 = this.order;
                int i = PageOrder.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.onPageChangeTemplate();
                return;
            }
        }
    }

    /**
     * mode 0 means delete; every other value means change template.
     */
    public PageOrderActionClickListener(PageOrder pageOrder, int i) {
        this.mode = i;
        this.order = pageOrder;
    }

    public final PageOrder order;
    public final int mode;
}
