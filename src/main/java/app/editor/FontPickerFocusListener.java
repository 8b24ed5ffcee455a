/*
 * Reports a cmdExpandPullOutPicker tracking event whenever the attached view gains focus; losing
 * focus does nothing.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.fragments.editor.FontPicker;

import app.picker.Helpers;

public final class FontPickerFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        final int i = FontPicker.defaultPosition;
        if (hasFocus) {
            Helpers.trackEvent("cmdExpandPullOutPicker", 0L);
        }
    }

    public FontPickerFocusListener() {
    }
}
