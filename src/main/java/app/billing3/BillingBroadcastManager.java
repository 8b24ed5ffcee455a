/*
 * Pairs a context with a broadcast receiver built around this manager, optionally carrying a
 * purchase update listener. unregister checks the receiver's registered flag, and the context
 * unregisters the receiver only while that flag is set.
 */
package app.billing3;

import android.content.Context;

import com.google.android.gms.internal.play_billing.zzb;

/**
 * Manages the billing broadcast receiver.
 */
public final class BillingBroadcastManager {

  /**
   * Application context instance.
   */
  public final Context context;

  /**
   * Receiver instance.
   */
  public final BillingBroadcastReceiver receiver;

  public BillingBroadcastManager(Context context) {
    this.context = context;
    this.receiver = new BillingBroadcastReceiver(this);
  }

  /**
   * Unregister receiver method.
   */
  public void unregister() {
    final BillingBroadcastReceiver receiver = this.receiver;
    final Context context = this.context;
    if (receiver.registered) {
      context.unregisterReceiver(receiver.manager.receiver);
      // Clearing the flag sends a repeated unregister to the else branch instead of a second
      // unregisterReceiver call.
      receiver.registered = false;
    } else {
      zzb.zzn("BillingBroadcastManager", "Receiver is not registered.");
    }
  }

  public BillingBroadcastManager(Context context, PurchaseUpdateListener listener) {
    this.context = context;
    this.receiver = new BillingBroadcastReceiver(this, listener);
  }
}
