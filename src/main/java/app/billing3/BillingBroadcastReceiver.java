/*
 * Turns each billing broadcast into a billing result and a purchase list, and passes both to the
 * listener given at construction.
 */
package app.billing3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.List;

/**
 * Receives billing broadcasts and forwards purchase updates to the listener.
 */
public final class BillingBroadcastReceiver extends BroadcastReceiver {

  /**
   * BillingBroadcastManager.unregister reads this flag and resets it to false after unregistering.
   */
  public boolean registered;
  public final BillingBroadcastManager manager;
  public final PurchaseUpdateListener listener;

  public BillingBroadcastReceiver(BillingBroadcastManager manager) {
    this.manager = manager;
    this.listener = null;
  }

  public BillingBroadcastReceiver(BillingBroadcastManager manager, PurchaseUpdateListener listener) {
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final BillingResult billingResult = zzb.zzh(intent, "BillingBroadcastManager");
    // The list is parsed from the intent's extras bundle, while the result above is parsed from
    // the intent itself.
    final List purchases = zzb.zzl(intent.getExtras());
    listener.onPurchasesUpdated(billingResult, purchases);
  }
}
