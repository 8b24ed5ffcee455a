package app.ui.popup;

import android.view.MotionEvent;
import android.view.View;

import it.beppi.balloonpopuplibrary.BalloonPopup;

/**
 * Calls popup.dismiss() on every touch event, not only on the first press.
 */
public final class PopupTouchDismissListener implements View.OnTouchListener {
  public final BalloonPopup popup;

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    popup.dismiss();

    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }

  public PopupTouchDismissListener(BalloonPopup popup) {
    super();
    this.popup = popup;
  }
}
