/*
 * Handles check changes in the PDF user type toggle group. Checking or unchecking the "other"
 * button shows or hides its free-text field. Every change then enables the next step only while at
 * least one button is checked.
 */
package app.setup;

import android.view.View;

import app.resources.ViewIds;
import com.dorderio.app.fragments.tour.SetupScreenPdfUserType;
import com.dorderio.certificates.R;
import com.dorderio.core.view.TextInputEditText;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class PdfUserTypeToggleListener
        implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final SetupScreenPdfUserType screen;

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        SetupScreenPdfUserType screen = this.screen;
        Intrinsics.checkNotNullParameter(screen, "this$0");
        // Only rbOther affects the text field. Other buttons go straight to the next-enabled
        // update.
        if (checkedId == R.id.rbOther) {
            int etOther = ViewIds.etOther;
            View otherField = (TextInputEditText) screen._$_findCachedViewById(etOther);
            if (otherField != null) {
                otherField.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
            // Focus is cleared when the field is hidden, so the hidden field does not keep input
            // focus.
            if (!isChecked) {
                View hiddenField = (TextInputEditText) screen._$_findCachedViewById(etOther);
                if (hiddenField != null) {
                    hiddenField.clearFocus();
                }
            }
        }
        Collection checkedButtonIds = materialButtonToggleGroup.getCheckedButtonIds();
        Intrinsics.checkNotNullExpressionValue(checkedButtonIds, "group.checkedButtonIds");
        // For example, unchecking the last checked button leaves an empty collection and sends
        // false. The value is passed on through SetupPage.Helpers.setNextEnabled, which posts it
        // as an event tied to the activity.
        SetupPage.Helpers.setNextEnabled(screen, !checkedButtonIds.isEmpty());
    }

    public PdfUserTypeToggleListener(SetupScreenPdfUserType setupScreenPdfUserType) {
        this.screen = setupScreenPdfUserType;
    }
}
