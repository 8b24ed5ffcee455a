/*
 * When run, delivers a SERVICE_TIMEOUT billing result to the stored listener, so the report can be
 * posted as a Runnable.
 */
package app.billing3;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;

/**
 * Reports a fixed billing result to an acknowledge or SKU details listener.
 */
public final class ResponseNotifier implements Runnable {

  public final Object listener;
  public final int type;

  public ResponseNotifier(Object listener, int type) {
    this.type = type;
    this.listener = listener;
  }

  @Override
  public void run() {
    // Type 0 expects an AcknowledgePurchaseResponseListener. Any other value expects a
    // SkuDetailsResponseListener and passes it a null SKU list, so the listener must match the
    // type or the cast fails.
    switch (type) {
      case 0:
        ((AcknowledgePurchaseResponseListener) listener).
            onAcknowledgePurchaseResponse(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT).build());
        return;
      default:
        ((SkuDetailsResponseListener) listener)
            .onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_TIMEOUT).build(), null);
    }
  }
}
