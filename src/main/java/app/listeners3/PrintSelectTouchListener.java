/*
 * Touch handler for the print order screen that opens an option picker when a touch ends: kind 0
 * picks the paper size and any other kind picks the side type. ACTION_UP is consumed and turned
 * into a click through performClick, and other actions return false so the view handles them.
 */
package app.listeners3;

import android.view.MotionEvent;
import android.view.View;

import com.dorderio.app.activity.main.OrderPrintActivity;
import com.dorderio.app.model.PrintOptions;

public final class PrintSelectTouchListener implements View.OnTouchListener {
    /**
     * Only 0 is distinguished; every other value means SIDE_TYPE.
     */
    public final int kind;
    public final OrderPrintActivity activity;

    public PrintSelectTouchListener(OrderPrintActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (this.kind) {
            case 0:
                OrderPrintActivity orderPrintActivity = this.activity;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    orderPrintActivity.showOptionPicker(PrintOptions.Type.PAPER_SIZE);
                    v.performClick();
                    return true;
                }
                return false;
            default:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    activity.showOptionPicker(PrintOptions.Type.SIDE_TYPE);
                    v.performClick();
                    return true;
                }
                return false;
        }
    }
}
