/*
 * Forwards Play Billing purchase updates to whichever listener BillingHelper reports as active at
 * that moment, and drops the update when there is none.
 */
package app.billing2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dorderio.app.utilities.BillingHelper;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;


public final class BillingPurchasesListener implements PurchasesUpdatedListener {

    public final BillingHelper helper;

    @Override
    public final void onPurchasesUpdated(BillingResult result, List purchases) {
        BillingHelper billingHelper = this.helper;
        Intrinsics.checkNotNullParameter(billingHelper, "this$0");
        Intrinsics.checkNotNullParameter(result, "result");
        // The active listener is looked up on every update rather than stored, so a swap takes
        // effect for the next callback.
        PurchasesUpdatedListener purchaseUpdateListener = billingHelper.getActivePurchaseListener();
        if (purchaseUpdateListener != null) {
            purchaseUpdateListener.onPurchasesUpdated(result, purchases);
        }
    }

    public BillingPurchasesListener(BillingHelper helper) {
        this.helper = helper;
    }
}
