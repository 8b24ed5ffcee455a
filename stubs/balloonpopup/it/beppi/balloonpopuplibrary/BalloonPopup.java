// Stands in for BalloonPopup (com.github.BeppiMenozzi:BalloonPopup, not served): a popup window over an anchor view that may hide itself after a time to live.
package it.beppi.balloonpopuplibrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BalloonPopup {
    public enum BalloonShape { oval, rounded_square, little_rounded_square, square }

    public enum BalloonGravity { alltop_center }

    public enum BalloonAnimation { instantin_fade75_and_popout }

    public final PopupWindow hostedPopup;
    public final View attachView;
    public final BalloonGravity gravity;
    public final BalloonAnimation animation;
    public final boolean stayWithinScreenBounds;
    public int timeToLive;
    public Hider hider;

    BalloonPopup(Builder builder) {
        View content = builder.layoutView;
        content.setBackground(builder.bgDrawable);
        hostedPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hostedPopup.setClippingEnabled(builder.stayWithinScreenBounds);
        attachView = builder.attachView;
        gravity = builder.gravity;
        animation = builder.animation;
        stayWithinScreenBounds = builder.stayWithinScreenBounds;
        timeToLive = builder.timeToLive;
    }

    /** Shows the popup centred above the anchor; with a time to live it hides itself after that many milliseconds. */
    public void showAgain() {
        View content = hostedPopup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        attachView.getLocationInWindow(location);
        int x = location[0] + (attachView.getWidth() - content.getMeasuredWidth()) / 2;
        int y = location[1] - content.getMeasuredHeight();
        if (animation == BalloonAnimation.instantin_fade75_and_popout) {
            content.setAlpha(1f);
            content.animate().alpha(0.75f).setDuration(300);
        }
        hostedPopup.showAtLocation(attachView, Gravity.NO_GRAVITY, x, y);
        if (timeToLive > 0) {
            hider = new Hider(timeToLive, this::dismiss);
        }
    }

    public void dismiss() {
        if (hider != null && hider.handler != null) {
            hider.handler.removeCallbacksAndMessages(null);
        }
        if (hostedPopup.isShowing()) {
            hostedPopup.dismiss();
        }
    }

    /** Runs the hide action once the time to live has passed; restart puts that moment off again. */
    public static class Hider {
        public final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable hide;

        public Hider(int timeToLive, Runnable hide) {
            this.hide = hide;
            restart(timeToLive);
        }

        public void restart(int timeToLive) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(hide, timeToLive);
        }
    }

    public static class Builder {
        public final Context ctx;
        public final View attachView;
        public Drawable bgDrawable;
        public View layoutView;
        public BalloonGravity gravity = BalloonGravity.alltop_center;
        public BalloonAnimation animation = BalloonAnimation.instantin_fade75_and_popout;
        public int timeToLive;
        public boolean stayWithinScreenBounds = true;

        public Builder(Context ctx, View attachView) {
            this.ctx = ctx;
            this.attachView = attachView;
        }

        public BalloonPopup show() {
            BalloonPopup popup = new BalloonPopup(this);
            popup.showAgain();
            return popup;
        }
    }
}
