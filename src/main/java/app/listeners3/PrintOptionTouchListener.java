/*
 * Touch handler for the print order screen that acts when a touch ends: kind 0 reselects the
 * current print order, and any other kind opens the option picker for the coating type. Both
 * branches consume ACTION_UP and call performClick, and they return false for every other action.
 */
package app.listeners3;

import android.view.MotionEvent;
import android.view.View;

import com.dorderio.app.activity.main.OrderPrintActivity;
import com.dorderio.app.model.PrintOptions;
import app.model.PrintOrder;

public final class PrintOptionTouchListener implements View.OnTouchListener {
    public final int kind;
    public final OrderPrintActivity activity;

    public PrintOptionTouchListener(OrderPrintActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.kind) {
            case 0:
                OrderPrintActivity orderPrintActivity = this.activity;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    PrintOrder printOrder = orderPrintActivity.printOrder;
                    // With no print order yet, the touch is still consumed and reported as a
                    // click, but nothing is reselected.
                    if (printOrder != null) {
                        orderPrintActivity.selectPrintOrder(printOrder, null);
                    }
                    v.performClick();
                    return true;
                }
                return false;
            default:
                // This branch reads the activity field directly; it is the same object that kind 0
                // copies into a local.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    activity.showOptionPicker(PrintOptions.Type.COATING_TYPE);
                    v.performClick();
                    return true;
                }
                return false;
        }
    }
}
