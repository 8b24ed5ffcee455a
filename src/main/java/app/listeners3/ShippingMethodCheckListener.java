/*
 * Radio-group handler on the delivery screen. It maps the checked view id to a shipping method
 * through the supplied SparseArray and stores that method on the activity. It then rewrites the
 * total text as the quote amount plus the method's price, formatted with the given currency
 * format.
 */
package app.listeners3;

import android.util.SparseArray;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorderio.app.activity.main.OrderPrintDeliveryActivity;
import com.dorderio.app.model.ShippingMethod;

import java.text.NumberFormat;

import app.model.PrintOrder;
import app.resources.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class ShippingMethodCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final OrderPrintDeliveryActivity activity;

    /**
     * Keys are radio-button view ids. An id with no entry yields null, and that null is stored as
     * the activity's shipping method.
     */
    public final SparseArray shippingMethodForViewId;

    public final PrintOrder printOrder;

    public final NumberFormat currencyFormat;

    public ShippingMethodCheckListener(OrderPrintDeliveryActivity activity, SparseArray shippingMethodForViewId, PrintOrder printOrder, NumberFormat currencyFormat) {
        this.activity = activity;
        this.shippingMethodForViewId = shippingMethodForViewId;
        this.printOrder = printOrder;
        this.currencyFormat = currencyFormat;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Double price;
        OrderPrintDeliveryActivity orderPrintDeliveryActivity = this.activity;
        SparseArray shippingMethodForViewId = this.shippingMethodForViewId;
        PrintOrder printOrder = this.printOrder;
        NumberFormat currencyFormat = this.currencyFormat;
        Intrinsics.checkNotNullParameter(orderPrintDeliveryActivity, "this$0");
        Intrinsics.checkNotNullParameter(shippingMethodForViewId, "$shippingMethodForViewId");
        Intrinsics.checkNotNullParameter(printOrder, "$this_with");
        Intrinsics.checkNotNullParameter(currencyFormat, "$currencyFormat");
        // The method is stored first because the total below reads it back from the activity, not
        // from the map.
        orderPrintDeliveryActivity.setShippingMethod((ShippingMethod) shippingMethodForViewId.get(checkedId));
        // The cached view is cast to the app's own TextView subclass, so tvTotal must refer to
        // such a view.
        TextView textView = (com.dorderio.core.view.TextView) orderPrintDeliveryActivity.findCachedView(ViewIds.tvTotal);
        Number amount = printOrder.getQuote().getAmount();
        // Stays null when the quote has no amount, so the total text is set to empty.
        String total = null;
        if (amount != null) {
            // For example, an amount of 10.0 with a method priced 2.5 formats 12.5; with no method
            // or no price it formats 10.0.
            double doubleValue = amount.doubleValue();
            ShippingMethod shippingMethod = orderPrintDeliveryActivity.getShippingMethod();
            // A missing shipping method or price counts as zero
            total = currencyFormat.format(doubleValue + (shippingMethod != null && (price = shippingMethod.getPrice()) != null ? price : 0.0d));
        }
        textView.setText(total);
    }
}
