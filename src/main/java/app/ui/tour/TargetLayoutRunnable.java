/*
 * Records the target view's on-screen rectangle into the target's bounds. On the first run where
 * the view has a non-zero size, it also draws the view into an ARGB_8888 bitmap kept as the
 * target's screenshot, then runs the callback. ViewTapTarget.invokeCallback creates it and runs it
 * either at once or after layout.
 */
package app.ui.tour;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;


public final class TargetLayoutRunnable implements Runnable {
  public final ViewTapTarget target;
  public final Runnable callback;

  @Override
  public final void run() {
    int[] location = new int[2];
    ViewTapTarget _target = this.target;
    _target.view.getLocationOnScreen(location);

    TapTargetBase _base = _target;
    int x = location[0];
    int y = location[1];
    int w = _target.view.getWidth() + x;
    // bounds holds left, top, right and bottom, so a 100×40 view at (30, 500) gives Rect(30, 500,
    // 130, 540).
    int h = location[1];

    h += _target.view.getHeight();
    _base.bounds = new Rect(x, y, w, h);
    ViewTapTarget viewTapTarget = this.target;
    // Both sizes must be positive because Bitmap.createBitmap throws for a zero width or height,
    // and an existing screenshot is kept rather than retaken.
    if (viewTapTarget.screenshot == null && (viewTapTarget.view.getWidth() > 0) && (viewTapTarget.view.getHeight() > 0)) {
      Bitmap b = Bitmap.createBitmap(viewTapTarget.view.getWidth(), viewTapTarget.view.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(b);
      viewTapTarget.view.draw(c);
      Resources res = viewTapTarget.view.getContext().getResources();
      _base.screenshot = new BitmapDrawable(res, b);
      viewTapTarget.screenshot.setBounds(0, 0, viewTapTarget.screenshot.getIntrinsicWidth(), viewTapTarget.screenshot.getIntrinsicHeight());
    }

    callback.run();
  }

  public TargetLayoutRunnable(ViewTapTarget target, Runnable callback) {
    super();

    this.target = target;
    this.callback = callback;
  }
}
