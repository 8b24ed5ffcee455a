package app.billing3;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.b_2;
import com.android.billingclient.api.c_2;

import java.util.concurrent.Callable;

/**
 * Callable buy intent request.
 */
public final class BuyIntentCall implements Callable {

  public final int apiVersion;
  public final String sku;
  public final String type;
  public final Bundle extras;
  public final b_2 client;

  public BuyIntentCall(b_2 client,
      int apiVersion,
      String sku,
      String type,
      c_2 params,
      Bundle extras) {
    this.client = client;
    this.apiVersion = apiVersion;
    this.sku = sku;
    this.type = type;
    this.extras = extras;
  }

  @Override
  public Object call() throws RemoteException {
    // Runs on the calling thread; a RemoteException reaches the caller unchanged.
    return client.f.zzg(
        apiVersion, client.e.getPackageName(), sku, type, null, extras);
  }
}
