/*
 * A tap target tied to a View that waits for the view to have a real size before its callback
 * runs. If the view is laid out with positive width and height, bounds and screenshot are taken at
 * once; otherwise a one-shot global layout listener takes them after the next layout, then runs
 * the callback.
 */
package app.ui.tour;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;


public final class ViewTapTarget extends TapTargetBase {
  public final View view;

  public ViewTapTarget(View view, String title, @Nullable CharSequence description) {
    super(title, description);
    if (view == null)
      throw new IllegalArgumentException("Given null view to target");
    this.view = view;
  }

  @Override
  public final void invokeCallback(Runnable callback) {
    TargetLayoutRunnable ready = new TargetLayoutRunnable(this, callback);
    boolean alreadyHasDimensions = ViewCompat.isLaidOut(this.view) && this.view.getWidth() > 0 && this.view.getHeight() > 0;
    if (alreadyHasDimensions) {
      ready.run();
    } else {
      ViewTreeObserver observer = this.view.getViewTreeObserver();
      observer.addOnGlobalLayoutListener(new OnGlobalLayoutOnce(observer, this.view, ready));
    }
  }
}
