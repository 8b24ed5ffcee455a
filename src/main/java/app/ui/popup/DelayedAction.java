/*
 * Runs an action once after a delay on a Handler. restart clears every pending callback and
 * message on that Handler and reschedules the expiry task with the new delay.
 */
package app.ui.popup;

import android.os.Handler;

public final class DelayedAction {
  public long delayMillis;
  public Runnable action;
  public TimerExpiryRunnable expiryTask;
  public Handler handler;

  public DelayedAction(long delayMillis, Runnable action) {
    this.delayMillis = delayMillis;
    this.action = action;
    this.expiryTask = new TimerExpiryRunnable(this);

    // A Handler created without a Looper binds to the current thread's Looper, so construction
    // needs such a thread and the action runs there.
    this.handler = new Handler();
    handler.postDelayed(expiryTask, this.delayMillis);
  }

  public final void restart(long delayMillis) {
    this.delayMillis = delayMillis;
    Handler handler = this.handler;
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      this.handler.postDelayed(expiryTask, this.delayMillis);
    }
  }
}
