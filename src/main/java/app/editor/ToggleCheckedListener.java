/*
 * Reacts to checked-state changes by mode. Mode 0 posts a cmdMirrorEdges event carrying the new
 * state. Any other mode stores whether the user holds rights to all future PDF fonts; once the PDF
 * terms are accepted and that right is stored, unchecking is reverted.
 */
package app.editor;

import android.widget.CompoundButton;

import com.dorderio.app.fragments.tour.PdfTour;
import com.dorderio.app.model.Event;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.certificates.R;

import kotlin.jvm.internal.Intrinsics;
import app.util.Prefs;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public ToggleCheckedListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (mode) {
            case 0:
                new Event("cmdMirrorEdges", null, 0, null, null, null, null, null, null, Boolean.valueOf(isChecked), null, 1534).post(0L);
                return;
            default:
                final int defaultIndex = PdfTour.defaultIndex;
                boolean acceptedTerms = Prefs.getBoolean(UsageKt.getUserPrefs(), "prefsKeyAcceptedPdfTerms");
                // An uncheck after acceptance never writes the preference; it only re-checks the
                // box when the stored right is true, and otherwise leaves both the box and the
                // preference as they are.
                if (!isChecked && acceptedTerms) {
                    // Once the rights were granted after accepting the terms, they cannot be unchecked
                    if (Prefs.getBoolean(UsageKt.getUserPrefs(), "prefsKeyHasAllFuturePdfFontsRights")) {
                        // setChecked(true) fires this listener again with isChecked true, which
                        // takes the else branch and stores true once more.
                        compoundButton.setChecked(true);
                    }
                } else {
                    if (acceptedTerms) {
                        Intrinsics.checkNotNullExpressionValue(compoundButton, "buttonView");
                        // After acceptance the label switches to the full rights text before the
                        // choice is stored.
                        compoundButton.setText(R.string.i_have_the_rights_to_use_all_fonts_in_all_pdf_files_etc);
                    }
                    // Reached for every check and for any uncheck before acceptance, so in those
                    // cases the stored flag follows the box.
                    Prefs.putBoolean(UsageKt.getUserPrefs(), "prefsKeyHasAllFuturePdfFontsRights", isChecked);
                }
                return;
        }
    }
}
