/*
 * Check-change listener shared by two setup screens, with the screen chosen by type. Type 0 treats
 * the fragment as the employees screen and only updates next-enabled. Every other type treats it
 * as the projects screen: it first shows or hides the "other" text field when cbOther changes,
 * then updates next-enabled. In both cases next is enabled exactly when at least one button in the
 * group is checked.
 */
package app.setup;

import android.view.View;

import app.resources.ViewIds;
import com.dorderio.app.fragments.tour.SetupScreenEmployees;
import com.dorderio.app.fragments.tour.SetupScreenProjects;
import com.dorderio.certificates.R;
import com.dorderio.core.view.TextInputEditText;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleGroupListener
        implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final int type;

    public final AccountSetupScreenFragment fragment;

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        switch (type) {
            case 0: {
                // For type 0 the fragment must be a SetupScreenEmployees, or this cast throws
                // ClassCastException.
                SetupScreenEmployees screen = (SetupScreenEmployees) this.fragment;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                Collection checkedButtonIds = materialButtonToggleGroup.getCheckedButtonIds();
                Intrinsics.checkNotNullExpressionValue(checkedButtonIds, "group.checkedButtonIds");
                SetupPage.Helpers.setNextEnabled(screen, !checkedButtonIds.isEmpty());
                return;
            }
            default: {
                // For every other type the fragment must be a SetupScreenProjects, or this cast
                // throws.
                SetupScreenProjects screen = (SetupScreenProjects) this.fragment;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                if (checkedId == R.id.cbOther) {
                    int etOther = ViewIds.etOther;
                    View otherField = (TextInputEditText) screen._$_findCachedViewById(etOther);
                    if (otherField != null) {
                        otherField.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    }
                    // Focus is cleared when the field is hidden, so the hidden field does not keep
                    // input focus.
                    if (!isChecked) {
                        View hiddenField = (TextInputEditText) screen._$_findCachedViewById(etOther);
                        if (hiddenField != null) {
                            hiddenField.clearFocus();
                        }
                    }
                }
                Collection checkedButtonIds = materialButtonToggleGroup.getCheckedButtonIds();
                Intrinsics.checkNotNullExpressionValue(checkedButtonIds, "group.checkedButtonIds");
                // For example, unchecking the only checked box leaves an empty collection and
                // disables next.
                SetupPage.Helpers.setNextEnabled(screen, !checkedButtonIds.isEmpty());
                return;
            }
        }
    }

    /**
     * The fragment's class is not checked here. A mismatch with the type only shows up as a cast
     * failure on the first check-change callback.
     */
    public ToggleGroupListener(AccountSetupScreenFragment accountSetupScreenFragment, int type) {
        this.type = type;
        this.fragment = accountSetupScreenFragment;
    }
}
