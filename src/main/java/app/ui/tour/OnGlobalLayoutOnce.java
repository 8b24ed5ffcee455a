/*
 * Runs a callback after the next global layout and removes itself first, so it fires only once.
 * The observer captured at registration may no longer be alive, and a dead ViewTreeObserver throws
 * on removal, so the view's current observer is used in that case.
 */
package app.ui.tour;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OnGlobalLayoutOnce implements ViewTreeObserver.OnGlobalLayoutListener {
  public final ViewTreeObserver observer;
  public final View view;
  public final Runnable callback;

  @Override
  public final void onGlobalLayout() {
    ViewTreeObserver _observer = observer;
    View view_ = view;
    Runnable _callback = callback;

    ViewTreeObserver it = _observer.isAlive() ? _observer : view_.getViewTreeObserver();
    it.removeOnGlobalLayoutListener(this);
    _callback.run();
  }

  public OnGlobalLayoutOnce(ViewTreeObserver observer, View view, TargetLayoutRunnable callback) {
    this.observer = observer;
    this.view = view;
    this.callback = callback;
  }
}
