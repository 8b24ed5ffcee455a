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

/**
 * Keeps the selected shipping method and the shown total in step with the checked radio button.
 */
public final class ShippingMethodCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final OrderPrintDeliveryActivity activity;

    /**
     * Maps radio button view ids to shipping methods; an unmapped id yields null.
     */
    public final SparseArray shippingMethodForViewId;

    public final PrintOrder printOrder;

    public final NumberFormat currencyFormat;

    public ShippingMethodCheckListener(OrderPrintDeliveryActivity orderPrintDeliveryActivity, SparseArray sparseArray, PrintOrder printOrder, NumberFormat numberFormat) {
        this.activity = orderPrintDeliveryActivity;
        this.shippingMethodForViewId = sparseArray;
        this.printOrder = printOrder;
        this.currencyFormat = numberFormat;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        Double d;
        OrderPrintDeliveryActivity orderPrintDeliveryActivity = this.activity;
        SparseArray sparseArray = this.shippingMethodForViewId;
        PrintOrder printOrder = this.printOrder;
        NumberFormat numberFormat = this.currencyFormat;
        Intrinsics.checkNotNullParameter(orderPrintDeliveryActivity, "this$0");
        Intrinsics.checkNotNullParameter(sparseArray, "$shippingMethodForViewId");
        Intrinsics.checkNotNullParameter(printOrder, "$this_with");
        Intrinsics.checkNotNullParameter(numberFormat, "$currencyFormat");
        // An id missing from the map clears the selection, and the total then drops back to the
        // bare quote amount.
        orderPrintDeliveryActivity.setShippingMethod((ShippingMethod) sparseArray.get(i));
        TextView textView = (com.dorderio.core.view.TextView) orderPrintDeliveryActivity.findCachedView(ViewIds.tvTotal);
        Number amount = printOrder.getQuote().getAmount();
        String str = null;
        if (amount != null) {
            double doubleValue = amount.doubleValue();
            ShippingMethod shippingMethod = orderPrintDeliveryActivity.getShippingMethod();
            // A missing shipping method or price counts as zero
            str = numberFormat.format(doubleValue + (shippingMethod != null && (d = shippingMethod.getPrice()) != null ? d : 0.0d));
        }
        // With no quote amount the total text is set to null, which clears it.
        textView.setText(str);
    }
}
