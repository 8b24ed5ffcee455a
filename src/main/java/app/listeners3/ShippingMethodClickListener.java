/*
 * Click handler that checks the radio button with the stored id in the shipping-methods group, so
 * tapping a row selects its method. Any checked-change listener on the group then runs as a result
 * of that check.
 */
package app.listeners3;

import android.view.View;
import android.widget.RadioGroup;

import com.dorderio.app.activity.main.OrderPrintDeliveryActivity;

import app.resources.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class ShippingMethodClickListener implements View.OnClickListener {

    public final OrderPrintDeliveryActivity activity;

    /**
     * Must be the id of a radio button inside rgShippingMethods.
     */
    public final int viewId;

    public ShippingMethodClickListener(OrderPrintDeliveryActivity activity, int viewId) {
        this.activity = activity;
        this.viewId = viewId;
    }

    @Override
    public final void onClick(View view) {
        OrderPrintDeliveryActivity orderPrintDeliveryActivity = this.activity;
        int viewId = this.viewId;
        Intrinsics.checkNotNullParameter(orderPrintDeliveryActivity, "this$0");
        ((RadioGroup) orderPrintDeliveryActivity.findCachedView(ViewIds.rgShippingMethods)).check(viewId);
    }
}
