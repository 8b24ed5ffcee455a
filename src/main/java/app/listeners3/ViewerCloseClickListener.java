/*
 * Closes the viewer's overlay for action 0. It pops the fragment back stack, animates the overlay
 * out, requests a new layout of the window and hides the system UI again.
 */
package app.listeners3;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dorderio.app.activity.main.ViewerActivity;
import com.dorderio.core.base.UiKt;
import kotlin.jvm.internal.Intrinsics;

public final class ViewerCloseClickListener implements View.OnClickListener {

  public final int action; 
  public final ViewerActivity activity;

  public ViewerCloseClickListener(ViewerActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    switch (this.action) {
      case 0: {
        ViewerActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");

        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "supportFragmentManager");
        UiKt.popBackStack(supportFragmentManager, false);
        activity.animateOverlay(false);

        // Makes the decor view lay out again after the overlay change, before the system UI is
        // hidden.
        activity.getWindow().getDecorView().requestLayout();

        activity.hideSystemUi();

        break;
      }
      default: {
        ViewerActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");

        break;
      }
    }
  }
}
