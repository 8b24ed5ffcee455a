/*
 * Applies system window insets to a view when registered as its insets listener. With padding on,
 * it sets the left, right and bottom padding from the insets plus fixed extras and keeps the top
 * padding. Otherwise it only shifts the bottom through ViewHelpers, and only when the bottom inset
 * is wanted. The insets are returned unchanged after an optional callback receives the view and
 * the insets.
 */
package app.util;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import kotlin.jvm.functions.Function2;

import ui.ViewHelpers;

public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {

    public final boolean usePadding;

    public final int extraLeft;

    public final int extraRight;

    public final int extraBottom;

    public final boolean includeBottomInset;

    public final Function2 onApplied;

    public PaddingInsetsListener(boolean usePadding, int extraLeft, int extraRight, int extraBottom, boolean includeBottomInset, Function2 onApplied) {
        this.usePadding = usePadding;
        this.extraLeft = extraLeft;
        this.extraRight = extraRight;
        this.extraBottom = extraBottom;
        this.includeBottomInset = includeBottomInset;
        this.onApplied = onApplied;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (this.usePadding) {
            int topPadding = view.getPaddingTop();
            // Example: extraLeft 16 with a left inset of 24 gives left padding 40; the bottom gets
            // extraBottom alone unless includeBottomInset is set.
            view.setPadding(this.extraLeft + insets.getSystemWindowInsetLeft(), topPadding, this.extraRight + insets.getSystemWindowInsetRight(), this.extraBottom + (this.includeBottomInset ? insets.getSystemWindowInsetBottom() : 0));
        } else if (this.includeBottomInset) {
            ViewHelpers.setBottomOffset(this.extraBottom + insets.getSystemWindowInsetBottom(), view);
        }
        // The callback runs after padding or offset is applied, so it sees the updated view.
        if (this.onApplied != null) {
            this.onApplied.invoke(view, insets);
        }
        return insets;
    }
}
