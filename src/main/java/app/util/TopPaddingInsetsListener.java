package app.util;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps a view clear of the status bar: the top inset is added to its own top padding, and with
 * sides set the side insets to its side paddings too; the bottom padding is left as it is.
 */
public final class TopPaddingInsetsListener implements OnApplyWindowInsetsListener {

    public final int extraLeft;

    public final int extraTop;

    public final int extraRight;

    public final boolean sides;

    public TopPaddingInsetsListener(int extraLeft, int extraTop, int extraRight, boolean sides) {
        this.extraLeft = extraLeft;
        this.extraTop = extraTop;
        this.extraRight = extraRight;
        this.sides = sides;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int left = this.sides ? this.extraLeft + insets.getSystemWindowInsetLeft() : view.getPaddingLeft();
        int right = this.sides ? this.extraRight + insets.getSystemWindowInsetRight() : view.getPaddingRight();
        // Built from extraTop on each pass, not from the current padding, so passes do not add up:
        // extraTop 8 and a 24 px inset give 32 every time.
        view.setPadding(left, this.extraTop + insets.getSystemWindowInsetTop(), right, view.getPaddingBottom());
        // Returned unconsumed, so children see the same insets.
        return insets;
    }
}
