/*
 * Checkbox listener that stores PDF-terms acceptance in user prefs when checked. When unchecked,
 * it re-checks the box if acceptance was already stored, so acceptance only goes one way.
 */
package app.setup;

import android.widget.CompoundButton;

import app.util.Prefs;

import com.dorderio.app.utilities.UsageKt;

public final class PdfTermsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public PdfTermsCheckListener() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            // The flag is only ever written as true here, never cleared.
            Prefs.putBoolean(UsageKt.getUserPrefs(), "prefsKeyAcceptedPdfTerms", true);
        } else if (Prefs.getBoolean(UsageKt.getUserPrefs(), "prefsKeyAcceptedPdfTerms")) {
            // Terms that were already accepted cannot be unchecked again
            compoundButton.setChecked(true);
        }
    }
}
