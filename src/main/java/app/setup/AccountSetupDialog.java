/*
 * Defines the contract for account setup dialogs, plus static helpers that a dialog calls with
 * itself as the argument. consumeSetupOnStart removes the stored "prefsKeySetupDialogOnStart"
 * preference, but only when the stored value names this dialog's screen and the fragment and its
 * activity are live. bindIndicators reduces the title image's layout weight in landscape, wires
 * the close button and trims and selects the page indicator dots. Both helpers read views through
 * getFragment().getView(), so they have an effect only after the fragment's view exists. Any view
 * that is missing is skipped.
 */
package app.setup;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.search.FragmentUtils;
import app.util.Prefs;
import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.ActivityClickListener;
import com.dorderio.app.fragments.tour.AccountSetupBase;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.fragment.DialogScreenFragment;
import com.dorderio.core.fragment.ScreenFragment;

import kotlin.jvm.internal.Intrinsics;

public interface AccountSetupDialog extends AccountSetupBase {

    final class Helpers {

        /**
         * Each condition must hold before anything is removed. For example, if the stored value is
         * the name of another screen, the preference stays stored for that screen's dialog.
         */
        public static void consumeSetupOnStart(AccountSetupDialog accountSetupDialog) {

            if (FragmentUtils.isActive(accountSetupDialog.getFragment())) {

                ToolbarActivity activity = accountSetupDialog.getToolbarActivity();
                if (activity != null && activity.isRunning()) {

                    Object name = Prefs.getString(UsageKt.getPrefs(), "prefsKeySetupDialogOnStart");
                    // Prefs.getString returns an Object here, so the comparison goes through
                    // Intrinsics.areEqual rather than String.equals, which also covers a null
                    // stored value.
                    if (Intrinsics.areEqual(name, accountSetupDialog.getDialogScreen().name())) {
                        Prefs.remove(UsageKt.getPrefs(), "prefsKeySetupDialogOnStart");
                    }
                }
            }
        }

        /**
         * Runs in three independent steps: title weight, then close button, then indicators. A
         * step whose view is not found is skipped without affecting the others.
         */
        public static void bindIndicators(AccountSetupDialog accountSetupDialog) {

            Fragment fragment = accountSetupDialog.getFragment();
            DialogScreenFragment dialogScreenFragment = fragment instanceof DialogScreenFragment ? (DialogScreenFragment) fragment : null;

            // The ScreenFragment check is used when the fragment is not a landscape dialog.
            boolean landscape = dialogScreenFragment != null && dialogScreenFragment.getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
            if (!landscape) {
                Fragment hostFragment = accountSetupDialog.getFragment();
                ScreenFragment screenFragment = hostFragment instanceof ScreenFragment ? (ScreenFragment) hostFragment : null;
                landscape = screenFragment != null && screenFragment.isLandscape();
            }

            if (landscape) {

                LinearLayout.LayoutParams layoutParams;

                View titleRoot = accountSetupDialog.getFragment().getView();
                View foundTitleImage = titleRoot == null ? null : titleRoot.findViewById(R.id.ivTitleImage);
                if (!(foundTitleImage instanceof View)) {
                    foundTitleImage = null;
                }
                View titleImage = foundTitleImage;

                ViewGroup.LayoutParams params;
                if (titleImage == null) {
                    params = null;
                } else {
                    params = titleImage.getLayoutParams();
                }
                if (params instanceof LinearLayout.LayoutParams) {
                    layoutParams = (LinearLayout.LayoutParams) params;
                } else {
                    layoutParams = null;
                }
                if (layoutParams != null) {
                    // Each call subtracts another 1 from the weight. For example, a weight of 2
                    // becomes 1 on the first call.
                    layoutParams.weight += -1.0f;
                }
            }

            View closeRoot = accountSetupDialog.getFragment().getView();
            View foundCloseButton = closeRoot == null ? null : closeRoot.findViewById(R.id.bClose);
            if (!(foundCloseButton instanceof View)) {
                foundCloseButton = null;
            }
            View closeButton = foundCloseButton;
            if (closeButton != null) {
                closeButton.setOnClickListener(new ActivityClickListener(accountSetupDialog, 16));
            }

            ViewGroup indicatorGroup;

            View indicatorRoot = accountSetupDialog.getFragment().getView();
            View foundIndicators = indicatorRoot == null ? null : indicatorRoot.findViewById(R.id.llIndicator);
            if (foundIndicators instanceof ViewGroup) {
                indicatorGroup = (ViewGroup) foundIndicators;
            } else {
                indicatorGroup = null;
            }
            ViewGroup indicators = indicatorGroup;


            if (indicators != null) {
                // Removes children from the end until the count no longer exceeds
                // getIndicatorCount. For example, 5 dots with a count of 3 removes index 4 and
                // then index 3. Dots are never added when there are fewer than the count.
                while (accountSetupDialog.getIndicatorCount() < indicators.getChildCount()) {
                    indicators.removeViewAt(indicators.getChildCount() - 1);
                }
                // A negative selection leaves every dot unselected. Any other value must be below
                // the remaining child count, because the result of getChildAt is used without a
                // null check.
                if (accountSetupDialog.getSelectedIndicator() > -1) {
                    indicators.getChildAt(accountSetupDialog.getSelectedIndicator()).setSelected(true);
                }
            }
        }
    }

    /**
     * Number of indicator dots that bindIndicators keeps.
     */
    int getIndicatorCount();

    /**
     * Index of the dot that bindIndicators marks as selected. Use -1 for none.
     */
    int getSelectedIndicator();

    /**
     * Its name() is compared with the stored on-start preference value.
     */
    DialogScreen getDialogScreen();

    @Override
    Fragment getFragment();

    void dismiss();
}
