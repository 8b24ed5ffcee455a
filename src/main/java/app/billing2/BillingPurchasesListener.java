package app.billing2;

import com.dorderio.app.utilities.BillingHelper;

import java.util.List;

import e3.h_2;

/**
 * Forwards billing updates to the helper's current purchaseListener; updates are dropped while it
 * is null.
 */
public final class BillingPurchasesListener implements h.k_2 {

    public final BillingHelper helper;

    @Override
    public final void onPurchasesUpdated(com.android.billingclient.api.e result, List list) {
        BillingHelper billingHelper = this.helper;
        h_2.f(billingHelper, "this$0");
        h_2.f(result, "result");
        h.k_2 purchaseUpdateListener = billingHelper.purchaseListener;
        if (purchaseUpdateListener != null) {
            purchaseUpdateListener.onPurchasesUpdated(result, list);
        }
    }

    public BillingPurchasesListener(BillingHelper billingHelper) {
        this.helper = billingHelper;
    }
}
