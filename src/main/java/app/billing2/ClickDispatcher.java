/*
 * Sends a click to one of several app or library objects, chosen by an integer mode that is fixed
 * at construction. Most modes cast target to one type and call one method on it: toggle a
 * checkbox, create a board, dismiss a picker or fragment, navigate up, go back, refresh a list or
 * cancel a web dialog. Mode 8 only checks that the target is not null. Modes 9 and 11 to 13, and
 * every value above 13, throw through rejectLibraryMode.
 */
package app.billing2;

import android.view.View;
import android.widget.CompoundButton;

import com.dorderio.app.widget.BoardPicker;
import com.dorderio.app.widget.CountryPicker;
import com.dorderio.app.widget.GoogleFontPicker;
import com.dorderio.core.activity.DrawerActivity;
import com.dorderio.core.activity.TourActivity;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.fragment.TourFragment;
import com.facebook.FacebookButtonBase;
import com.facebook.internal.WebDialog;
import com.facebook.login.DeviceAuthDialog;
import com.stripe.android.stripe3ds2.views.ChallengeFragment;
import com.stripe.android.stripe3ds2.views.InformationZoneView;
import com.stripe.android.view.PaymentMethodsAdapter;

import app.picker.TemplateAutomationIntroFragment;
import kotlin.jvm.internal.Intrinsics;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Picks the case in onClick. Any value outside 0 to 13 falls to the default case, which
     * throws.
     */
    public final int mode;
    /**
     * The click's receiver. Its required type depends on mode, and a mismatch only fails when the
     * view is clicked, with a ClassCastException. The throwing modes never read it.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                CompoundButton cbTerms = (CompoundButton) this.target;
                // A null target fails here with an exception that names the captured variable,
                // before any action runs.
                Intrinsics.checkNotNullParameter(cbTerms, "$cbTerms");
                // Inverts the current checked state, so each click alternates between checked and
                // unchecked.
                cbTerms.setChecked(!cbTerms.isChecked());
                return;
            case 1:
                BoardPicker.Companion.createBoard((BoardPicker) this.target);
                return;
            case 2:
                CountryPicker countryPicker = (CountryPicker) this.target;
                int noArg = CountryPicker.NO_ARG;
                Intrinsics.checkNotNullParameter(countryPicker, "this$0");
                countryPicker.dismiss();
                return;
            case 3:
                GoogleFontPicker fontPicker = (GoogleFontPicker) this.target;
                int noFlags = GoogleFontPicker.NO_FLAGS;
                Intrinsics.checkNotNullParameter(fontPicker, "this$0");
                fontPicker.dismiss();
                return;
            case 4:
                TemplateAutomationIntroFragment introFragment = (TemplateAutomationIntroFragment) this.target;
                Intrinsics.checkNotNullParameter(introFragment, "this$0");
                introFragment.dismiss();
                return;
            case 5:
                DrawerActivity drawerActivity = (DrawerActivity) this.target;
                int initialIndex = DrawerActivity.INITIAL_INDEX;
                Intrinsics.checkNotNullParameter(drawerActivity, "this$0");
                // Calls the activity's up-navigation handler, the same method AppCompat calls for
                // the toolbar's up button.
                drawerActivity.onSupportNavigateUp();
                return;
            case 6:
                TourActivity tourActivity = (TourActivity) this.target;
                Intrinsics.checkNotNullParameter(tourActivity, "this$0");
                tourActivity.onBackClicked();
                return;
            case 7:
                Recycler recycler = (Recycler) this.target;
                Intrinsics.checkNotNullParameter(recycler, "this$0");
                recycler.onRefresh();
                return;
            case 8:
                TourFragment tourFragment = (TourFragment) this.target;
                int startPage = TourFragment.START_PAGE;
                Intrinsics.checkNotNullParameter(tourFragment, "this$0");
                return;
            case 9:
                rejectLibraryMode(FacebookButtonBase.class);
                return;
            case 10:
                ((WebDialog) this.target).cancel();
                return;
            case 11:
                rejectLibraryMode(DeviceAuthDialog.class);
                return;
            case 12:
                rejectLibraryMode(ChallengeFragment.class);
                return;
            case 13:
                rejectLibraryMode(InformationZoneView.class);
                return;
            default:
                rejectLibraryMode(PaymentMethodsAdapter.class);
                return;
        }
    }

    /**
     * Modes 9, 11 to 13 and the default stood for click lambdas that the Facebook and Stripe
     * libraries keep private (they register them on their own views, and the app never builds a
     * dispatcher with these modes); they cannot be run from here, so such a dispatcher fails loudly
     * instead of doing nothing. Mode 10 is WebDialog's close cross, which cancels the dialog
     * through its public cancel().
     */
    private void rejectLibraryMode(Class<?> owner) {
        throw new IllegalStateException("Mode " + this.mode + ": " + owner.getSimpleName()
                + " handles this click with its own private listener");
    }

    /**
     * Target comes first and mode second. Neither is checked here, so a wrong pairing only shows
     * up on the first click.
     */
    public ClickDispatcher(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
