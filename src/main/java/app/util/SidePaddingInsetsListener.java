/*
 * Applies the top, left and right system window insets to a view. With padding on, it sets left,
 * top and right padding to the insets plus fixed extras and keeps the bottom padding. Otherwise it
 * only shifts the top through ViewHelpers.setTopOffset, and the side extras play no part. The
 * insets are returned unchanged.
 */
package app.util;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import ui.ViewHelpers;

public final class SidePaddingInsetsListener implements OnApplyWindowInsetsListener {

    public final boolean usePadding;

    public final int extraLeft;

    public final int extraTop;

    public final int extraRight;

    public SidePaddingInsetsListener(int extraLeft, int extraTop, int extraRight, boolean usePadding) {
        this.usePadding = usePadding;
        this.extraLeft = extraLeft;
        this.extraTop = extraTop;
        this.extraRight = extraRight;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (this.usePadding) {
            // Example: extraTop 8 with a top inset of 24 gives top padding 32.
            view.setPadding(this.extraLeft + insets.getSystemWindowInsetLeft(), this.extraTop + insets.getSystemWindowInsetTop(), this.extraRight + insets.getSystemWindowInsetRight(), view.getPaddingBottom());
        } else {
            ViewHelpers.setTopOffset(this.extraTop + insets.getSystemWindowInsetTop(), view);
        }
        return insets;
    }
}
