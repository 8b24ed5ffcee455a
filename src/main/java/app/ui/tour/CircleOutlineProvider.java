/*
 * Gives a TapTargetView an oval outline built from the centre b1[0], b1[1] and half-size O, with
 * alpha N1 scaled from 0–255 to 0–1; from API 22 on, the oval is also shifted down by m. No
 * outline is set while b1 is null.
 */
package app.ui.tour;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.getkeepsafe.taptargetview.TapTargetView;

public final class CircleOutlineProvider extends ViewOutlineProvider {
  public final TapTargetView view;

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  @Override
  public final void getOutline(View view, Outline outline) {
    TapTargetView _view = this.view;
    if (_view.b1 == null)
      return;

    float x = (float) _view.b1[0];
    float radius = _view.O;

    float y = (float) _view.b1[1];
    // For example, a centre of (100, 200) with O = 50 gives the box 50,150 to 150,250; the
    // coordinates are truncated to int.
    outline.setOval((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
    outline.setAlpha(_view.N1 / 255.0f);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
      outline.offset(0, _view.m);
    }

  public CircleOutlineProvider(TapTargetView view) {
    super();

    this.view = view;
  }
}
