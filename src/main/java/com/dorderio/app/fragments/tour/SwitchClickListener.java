/*
 * Routes a click to one of eleven actions chosen by an integer kind, each casting the stored
 * target to the type that kind expects and calling into it. Kinds cover closing dialogs and
 * pickers, moving a tour or setup pager, reloading credit, submitting a chosen user type,
 * returning a placeholder-warning result and running a refresh callback. Several actions check
 * preconditions and return quietly when they fail rather than reporting an error.
 */
package com.dorderio.app.fragments.tour;

import app.picker.TemplatePlaceholdersWarningFragment;

import android.view.View;
import android.widget.RadioGroup;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentKt;
import androidx.viewpager.widget.ViewPager;

import com.dorderio.app.model.UserType;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.widget.BusinessCategoryPicker;
import com.dorderio.app.widget.GoogleFontPicker;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.TourActivity;
import com.dorderio.core.base.Pager;
import com.dorderio.core.fragment.ScreenFragment;
import com.dorderio.core.fragment.TourFragment;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.dorderio.core.view.LimitedViewPager;
import com.dorderio.core.view.TextInputEditText;
import com.dorderio.core.view.TextView;

import app.search.FragmentUtils;


import kotlin.Pair;

import app.resources.ViewIds;


import app.setup.UserTypeDialog;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values 0 to 10 are handled, and any other throws at click
     * time.
     */
    public final int kind;
    /**
     * Its runtime type must match what the kind casts to, for example SetupLead for 0 or
     * TourActivity for 7, or the click fails with a ClassCastException; only kind 9 tolerates
     * null.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SetupLead screen = (SetupLead) this.target;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                screen.dismiss();
                return;
            }
            case 1: {
                SetupScreenBusiness screen = (SetupScreenBusiness) this.target;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                screen.goBack();
                return;
            }
            case 2: {
                SetupTemplatesUnlocked screen = (SetupTemplatesUnlocked) this.target;
                Intrinsics.checkNotNullParameter(screen, "this$0");
                // Shows progress and hides the error text and refresh button before the credit
                // request, so the refresh button is gone while the request runs.
                screen.setProgressVisibility(View.VISIBLE);
                ((TextView) screen._$_findCachedViewById(ViewIds.tvError)).setVisibility(View.GONE);
                screen._$_findCachedViewById(ViewIds.bRefresh).setVisibility(View.GONE);
                FragmentActivity fragmentActivity = screen.getActivity();
                if (fragmentActivity != null) {
                    // The result is handed to SetupTemplatesUnlockedCreditFetched with the screen;
                    // without an activity nothing is loaded.
                    UtilsKt.loadCredit(fragmentActivity, new SetupTemplatesUnlockedCreditFetched(screen));
                    Unit unit = Unit.INSTANCE;
                    return;
                }
                return;
            }
            case 3: {
                UserTypeDialog dialog = (UserTypeDialog) this.target;
                Intrinsics.checkNotNullParameter(dialog, "this$0");
                RadioGroup rgUserType = (RadioGroup) dialog.requireView().findViewById(ViewIds.rgUserType);
                if (rgUserType != null) {
                    // A group with no checked button reports -1, so any id of zero or below means
                    // nothing is chosen and a toast asks for a choice.
                    if (rgUserType.getCheckedRadioButtonId() <= 0) {
                        ToasterKt.showFragmentToastRes(dialog, R.string.select_an_option);
                        return;
                    }
                    View progressView = dialog.requireView().findViewById(ViewIds.progressMain);
                    boolean submitting = true;
                    // A visible progress view marks a submission already in flight, so a second
                    // tap is ignored instead of sending the update twice.
                    if (!(progressView != null && progressView.getVisibility() == View.VISIBLE)) {
                        submitting = false;
                    }
                    if (submitting) {
                        return;
                    }
                    dialog.setProgressVisibility(View.VISIBLE);
                    UserType[] userTypes = UserType.values();
                    View checkedButton = rgUserType.findViewById(rgUserType.getCheckedRadioButtonId());
                    Intrinsics.checkExpressionValueIsNotNull(checkedButton, "findViewById(id)");
                    // The user type is picked by the checked button's position among the group's
                    // children, so the radio buttons must be in the same order as UserType's
                    // constants: the third child maps to values()[2].
                    UserType userType = userTypes[rgUserType.indexOfChild(checkedButton)];
                    FragmentActivity activity = dialog.getActivity();
                    if (activity != null) {
                        // Only the general-use field is sent, set to the enum's name; the other
                        // optional arguments are null and the outcome goes to the error or success
                        // handler bound to this dialog.
                        UtilsKt.updateUserDetails(activity, new Pair[]{new Pair<>("dorderio_general_use", HelpersKt.enumName(userType))}, null, null, null, null, null, new SetupUserTypeSubmitError(dialog), new SetupUserTypeSubmitSuccess(userType, dialog));
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                BusinessCategoryPicker picker = (BusinessCategoryPicker) this.target;
                Intrinsics.checkNotNullParameter(picker, "this$0");
                picker.dismiss();
                return;
            }
            case 5: {
                GoogleFontPicker picker = (GoogleFontPicker) this.target;
                Intrinsics.checkNotNullParameter(picker, "this$0");
                // Only acts while variants are listed: it clears them and reruns the search with
                // the trimmed query text.
                if (!picker.getFamilyVariants().isEmpty()) {
                    picker.getFamilyVariants().clear();
                    TextInputEditText etSearch = (TextInputEditText) picker._$_findCachedViewById(ViewIds.etSearch);
                    Intrinsics.checkNotNullExpressionValue(etSearch, "etSearch");
                    picker.search(HelpersKt.trimmedText(etSearch));
                    return;
                }
                return;
            }
            case 6: {
                TemplatePlaceholdersWarningFragment fragment = (TemplatePlaceholdersWarningFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // The result carries the fragment's index plus one, so an index of 0 is reported
                // as 1.
                FragmentKt.setFragmentResult(fragment, "TemplatePlaceholdersWarning_request", BundleKt.bundleOf(new Pair<>("TemplatePlaceholdersWarning_result_index", Integer.valueOf(FragmentUtils.getIndex(fragment) + 1))));
                fragment.dismiss();
                return;
            }
            case 7: {
                TourActivity activity = (TourActivity) this.target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.onNextClicked();
                return;
            }
            case 8: {
                Pager pager = (Pager) this.target;
                Intrinsics.checkNotNullParameter(pager, "this$0");
                Fragment fragment = pager.getFragment();
                // A present but inactive fragment ignores the click.
                if (fragment != null && !FragmentUtils.isActiveOrDoesntExist(fragment)) {
                    return;
                }
                ViewPager viewPager = pager.getViewPager();
                LimitedViewPager limitedViewPager = viewPager instanceof LimitedViewPager ? (LimitedViewPager) viewPager : null;
                if (limitedViewPager != null) {
                    // Marks the latest page change as not coming from a swipe; plain ViewPagers
                    // are left unchanged.
                    limitedViewPager.setLastSelectionFromSwipe(false);
                    return;
                }
                return;
            }
            case 9: {
                Function0 onRefresh = (Function0) this.target;
                if (onRefresh != null) {
                    onRefresh.invoke();
                    return;
                }
                return;
            }
            case 10: {
                TourFragment tourFragment = (TourFragment) this.target;
                Intrinsics.checkNotNullParameter(tourFragment, "this$0");
                // When previousPage returns false the tour wraps to its last page, index 4 for a
                // count of 5.
                if (Pager.DefaultImpls.previousPage(tourFragment)) {
                    return;
                }
                tourFragment.selectPage(tourFragment.getCount() - 1);
                return;
            }
            default:
                // No screen builds this listener with another kind.
                throw new IllegalArgumentException("Unknown click kind " + this.kind);
        }
    }


    /**
     * Argument order is target first, then kind, unlike the field order.
     */
    public SwitchClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

}
