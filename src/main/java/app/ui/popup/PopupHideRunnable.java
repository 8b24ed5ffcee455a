package app.ui.popup;

import it.beppi.balloonpopuplibrary.BalloonPopup;

/**
 * Wraps popup.dismiss() as a Runnable so it can be scheduled.
 */
public final class PopupHideRunnable implements Runnable {
  public final BalloonPopup popup;

  @Override
  public final void run() {
    popup.dismiss();
  }

  public PopupHideRunnable(BalloonPopup popup) {
    super();
    this.popup = popup;
  }
}
