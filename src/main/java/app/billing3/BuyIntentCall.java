/*
 * Wraps one buy-intent request as a Callable so it can be submitted for later execution. call
 * passes the stored API version, sku, type and extras to the client, with the package name and a
 * null fifth argument, and returns the reply unchanged.
 */
package app.billing3;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

import java.util.concurrent.Callable;

/**
 * Callable buy intent request.
 */
public final class BuyIntentCall implements Callable {

  public final int apiVersion;
  public final String sku;
  public final String type;
  public final Bundle extras;
  public final BillingClient client;

  public BuyIntentCall(BillingClient client,
      int apiVersion,
      String sku,
      String type,
      BillingFlowParams params,
      Bundle extras) {
    this.client = client;
    this.apiVersion = apiVersion;
    this.sku = sku;
    this.type = type;
    this.extras = extras;
  }

  @Override
  public Object call() throws RemoteException {
    return client.f.zzg(
        apiVersion, client.e.getPackageName(), sku, type, null, extras);
  }
}
