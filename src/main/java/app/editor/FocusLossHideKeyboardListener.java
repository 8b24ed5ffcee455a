/*
 * Hides the soft keyboard for a view when it loses focus; gaining focus does nothing.
 */
package app.editor;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import app.util.ThemeUtils;

public final class FocusLossHideKeyboardListener implements View.OnFocusChangeListener {
    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View v, boolean z) {
        // z is the new focus state, so only a transition to unfocused acts.
        if (!z) {
            Intrinsics.checkNotNullExpressionValue(v, "v");
            ThemeUtils.hideViewKeyboard(v);
        }
    }
}
