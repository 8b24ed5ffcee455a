/*
 * Runnable that removes focus from the copies field of the print order screen; the field is looked
 * up through the activity's view cache on each run, so the layout must hold an EditTextWithOnBack
 * under that id.
 */
package app.listeners3;

import com.dorderio.app.activity.main.OrderPrintActivity;
import com.dorderio.app.widget.EditTextWithOnBack;
import app.resources.ViewIds;

public final class ClearFocusRunnable implements Runnable {
    public final OrderPrintActivity activity;

    public ClearFocusRunnable(OrderPrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        OrderPrintActivity orderPrintActivity = this.activity;
        ((EditTextWithOnBack) orderPrintActivity.findCachedViewById(ViewIds.etCopies)).clearFocus();
    }
}
