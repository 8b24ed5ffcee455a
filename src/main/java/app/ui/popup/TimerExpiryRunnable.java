/*
 * Fires a DelayedAction: unless its action is null, it clears every pending callback and message
 * on the timer's Handler, then runs the action once.
 */
package app.ui.popup;

public final class TimerExpiryRunnable implements Runnable {
  public final DelayedAction timer;

  @Override
  public final void run() {
    DelayedAction _timer = timer;
    if(_timer.action == null) {
      return;
    }

    _timer.handler.removeCallbacksAndMessages(null);
    Runnable runnable = timer.action;
    runnable.run();
  }

  public TimerExpiryRunnable(DelayedAction timer) {
    super();
    this.timer = timer;
  }
}
