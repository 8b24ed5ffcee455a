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

/**
 * One click listener that serves many screens: kind selects the branch and target holds the object
 * that branch casts to. The kind and target must match, otherwise the cast throws.
 */
public final class SwitchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                SetupLead this$0 = (SetupLead) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.dismiss();
                return;
            }
            case 1: {
                SetupScreenBusiness this$0 = (SetupScreenBusiness) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.goBack();
                return;
            }
            case 2: {
                SetupTemplatesUnlocked this$0 = (SetupTemplatesUnlocked) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The progress indicator is shown and the error text and refresh button are hidden
                // before credit is reloaded. Without an activity they stay that way.
                this$0.setProgressVisibility(View.VISIBLE);
                ((TextView) this$0._$_findCachedViewById(ViewIds.tvError)).setVisibility(View.GONE);
                this$0._$_findCachedViewById(ViewIds.bRefresh).setVisibility(View.GONE);
                FragmentActivity fragmentActivity = this$0.getActivity();
                if (fragmentActivity != null) {
                    UtilsKt.loadCredit(fragmentActivity, new SetupTemplatesUnlockedCreditFetched(this$0));
                    Unit unit = Unit.INSTANCE;
                    return;
                }
                return;
            }
            case 3: {
                UserTypeDialog this$0 = (UserTypeDialog) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                RadioGroup rgUserType = (RadioGroup) this$0.requireView().findViewById(ViewIds.rgUserType);
                if (rgUserType != null) {
                    // An id of zero or less means no radio button is checked, so the user is
                    // prompted to pick one and nothing is submitted.
                    if (rgUserType.getCheckedRadioButtonId() <= 0) {
                        ToasterKt.showFragmentToastRes(this$0, R.string.select_an_option);
                        return;
                    }
                    View viewById = this$0.requireView().findViewById(ViewIds.progressMain);
                    boolean z = true;
                    // While the progress view is visible, a submit is already running; returning
                    // here keeps repeated taps from sending duplicate updates.
                    if (!(viewById != null && viewById.getVisibility() == View.VISIBLE)) {
                        z = false;
                    }
                    if (z) {
                        return;
                    }
                    this$0.setProgressVisibility(View.VISIBLE);
                    UserType[] userTypes = UserType.values();
                    View checkedButton = rgUserType.findViewById(rgUserType.getCheckedRadioButtonId());
                    Intrinsics.checkExpressionValueIsNotNull(checkedButton, "findViewById(id)");
                    // The child's position in the group is used as an index into
                    // UserType.values(), so the buttons must be listed in the same order as the
                    // enum constants. Extra buttons would throw an out-of-bounds error.
                    UserType userType2 = userTypes[rgUserType.indexOfChild(checkedButton)];
                    FragmentActivity fragmentActivity2 = this$0.getActivity();
                    if (fragmentActivity2 != null) {
                        // The general-use field is sent as the enum's name. The first callback
                        // gets the fragment and the second gets the chosen type.
                        UtilsKt.updateUserDetails(fragmentActivity2, new Pair[]{new Pair<>("dorderio_general_use", HelpersKt.enumName(userType2))}, null, null, null, null, null, new SetupUserTypeSubmitError(this$0), new SetupUserTypeSubmitSuccess(userType2, this$0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 4: {
                BusinessCategoryPicker this$0 = (BusinessCategoryPicker) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.dismiss();
                return;
            }
            case 5: {
                GoogleFontPicker this$0 = (GoogleFontPicker) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // Tapping only has an effect while font variants are listed. Clearing them and
                // searching the trimmed query again returns to the family results.
                if (!this$0.getFamilyVariants().isEmpty()) {
                    this$0.getFamilyVariants().clear();
                    TextInputEditText etSearch = (TextInputEditText) this$0._$_findCachedViewById(ViewIds.etSearch);
                    Intrinsics.checkNotNullExpressionValue(etSearch, "etSearch");
                    this$0.search(HelpersKt.trimmedText(etSearch));
                    return;
                }
                return;
            }
            case 6: {
                TemplatePlaceholdersWarningFragment this$0 = (TemplatePlaceholdersWarningFragment) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The reported index is one above the fragment's own index, so a fragment at index
                // 0 returns 1.
                FragmentKt.setFragmentResult(this$0, "TemplatePlaceholdersWarning_request", BundleKt.bundleOf(new Pair<>("TemplatePlaceholdersWarning_result_index", Integer.valueOf(FragmentUtils.getIndex(this$0) + 1))));
                this$0.dismiss();
                return;
            }
            case 7: {
                TourActivity this$0 = (TourActivity) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.onNextClicked();
                return;
            }
            case 8: {
                Pager this$0 = (Pager) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Fragment fragment = this$0.getFragment();
                // The swipe flag is left alone when the third fragment exists but is not active.
                if (fragment != null && !FragmentUtils.isActiveOrDoesntExist(fragment)) {
                    return;
                }
                ViewPager viewPager = this$0.getViewPager();
                LimitedViewPager limitedViewPager = viewPager instanceof LimitedViewPager ? (LimitedViewPager) viewPager : null;
                if (limitedViewPager != null) {
                    // Marks the last page change as not coming from a swipe, because it came from
                    // a tap.
                    limitedViewPager.setLastSelectionFromSwipe(false);
                    return;
                }
                return;
            }
            case 9: {
                Function0 onRefresh = (Function0) this.target;
                // A null callback makes the click do nothing.
                if (onRefresh != null) {
                    onRefresh.invoke();
                    return;
                }
                return;
            }
            case 10: {
                TourFragment this$0 = (TourFragment) this.target;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // When there is no previous page, the pager wraps around to the last page. Count
                // minus one is the final index, for example 4 for five pages.
                if (Pager.DefaultImpls.previousPage(this$0)) {
                    return;
                }
                this$0.selectPage(this$0.getCount() - 1);
                return;
            }
            default:
                // No screen builds this listener with another kind.
                throw new IllegalArgumentException("Unknown click kind " + this.kind);
        }
    }


    public SwitchClickListener(Object target2, int i) {
        this.kind = i;
        this.target = target2;
    }

}
