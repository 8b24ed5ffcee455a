/*
 * Declares what an object running a purchase must expose to the purchase flow: loading and pending
 * state, the product's id, price, title and SKU, receipt matching, the purchase call itself, and
 * event and error reporting. PurchaseHandlerDefaults fills in omitted arguments by bit mask.
 */
package com.dorderio.app.utilities;

import android.view.View;

import com.dorderio.app.model.PaymentMethod;
import com.dorderio.core.activity.ToolbarActivity;

import org.json.JSONException;
import org.json.JSONObject;

public interface PurchaseHandler {
    void setPendingState(String productId, boolean start);

    void setLoading(boolean active);

    void onCheckoutFinished();

    View getRootView();

    ToolbarActivity getToolbarActivity();

    String getProductId();

    Double getPrice();

    String getTitle();

    String getSku();

    boolean matchesPurchase(JSONObject json, JSONObject products);

    void purchase(String sku, String orderId, JSONObject receipt, PaymentMethod paymentMethod, boolean freeTrialAvailable, boolean isBasicRegRequired) throws JSONException;

    void logEvent(String event, String description, JSONObject json);

    String getSourceName();

    void reportError(String message, String description);

    final class PurchaseHandlerDefaults {
        // Arguments whose bit is set in mask take their default value
        public static void reportErrorDefault(PurchaseHandler handler, String error, String description, int mask) {
            // Bit 1 nulls the error and bit 2 the description; for example, mask 3 calls
            // reportError(null, null).
            handler.reportError((mask & 1) != 0 ? null : error, (mask & 2) != 0 ? null : description);
        }

        public static void purchaseDefault(PurchaseHandler handler, String sku, String orderId, JSONObject json, PaymentMethod paymentMethod, int mask) throws JSONException {
            // Only bit 8 is read, and it replaces paymentMethod with CARD; for example, mask 8
            // always purchases by CARD. freeTrialAvailable and isBasicRegRequired are always
            // passed as false.
            handler.purchase(sku, orderId, json, (mask & 8) != 0 ? PaymentMethod.CARD : paymentMethod, false, false);
        }
    }
}
