/*
 * Acts as one click handler for many screens: the kind code picks a branch, and the target is cast
 * to the activity, fragment, dialog, view holder or picker that branch drives. Most branches
 * forward the click to a single method on the target. A few hold their own logic: routing from the
 * credit screen, building the schedule-post launch intent, popping the business category stack and
 * selecting every page. Kinds 0 to 28 each have a case, and every other kind is treated as a
 * ProjectPagesPicker; a mismatch between kind and target type surfaces as a ClassCastException
 * only at click time.
 */
package com.dorderio.app.activity;

import android.view.View;

import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.SkuDetails;
import com.dorderio.app.DialogScreen;
import com.dorderio.app.DrawerItem;
import com.dorderio.app.Screen;
import com.dorderio.app.fragments.FriendProjects;
import com.dorderio.app.fragments.Schedule;
import com.dorderio.app.fragments.StripePayment;
import com.dorderio.app.fragments.create.Create;
import com.dorderio.app.fragments.create.FormatOrder;
import com.dorderio.app.fragments.create.ImageViewer;
import com.dorderio.app.fragments.create.InstagramPhotoPicker;
import com.dorderio.app.fragments.create.TemplatePlaceholderFiller;
import com.dorderio.app.fragments.create.ViewerOverview;
import com.dorderio.app.fragments.tour.BubbleGame;
import com.dorderio.app.fragments.tour.PlaceholderDetailsSetup;
import com.dorderio.app.fragments.tour.SetupEmailValidation;
import com.dorderio.app.fragments.tour.SetupFormats;
import com.dorderio.app.fragments.tour.SetupLead;
import com.dorderio.app.fragments.tour.SetupPlaceholdersCompany;
import com.dorderio.app.fragments.tour.SetupPlaceholdersContact;
import com.dorderio.app.fragments.tour.SetupTemplatesUnlocked;
import com.dorderio.app.model.Event;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.BillingHelper;
import com.dorderio.app.utilities.CreditsIab;
import com.dorderio.app.utilities.Fonts;
import com.dorderio.app.utilities.Iab;
import com.dorderio.app.utilities.RedirectTarget;
import com.dorderio.app.utilities.SubscriptionIab;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.widget.AddressPicker;
import com.dorderio.app.widget.BusinessCategoryPicker;
import com.dorderio.app.widget.GoogleFontPicker;
import com.dorderio.app.widget.LanguagePicker;
import com.dorderio.app.widget.ProjectPagesPicker;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.SearchContainerActivity;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.Pager;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.view.Button;
import com.dorderio.core.view.TextInputEditText;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import de.greenrobot.event.EventBus;

import app.util.Prefs;

import app.util.ThemeUtils;

import app.search.FragmentUtils;


import app.setup.AccountSetupDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import kotlin.Pair;

import app.resources.ViewIds;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ActivityClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ActivityClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        // Shared scratch slot: case 0 stores the drawer item to post here, and case 7 stores the
        // selected date, which stays null when there is none.
        Object value = null;
        // Starts at 1 so that a non-empty search field in case 26 reruns the search; it is set to
        // 0 when the field is empty.
        int hasText = 1;
        switch (kind) {
            case 0:
                AvailableCreditActivity availableCreditActivity = (AvailableCreditActivity) this.target;
                // The negated test holds only when licenseable, template and project are all null
                // and the item index is 0; that state routes the user onward and finishes the
                // screen, while any other state starts a credit update.
                if (!((availableCreditActivity.getLicenseable() == null && availableCreditActivity.getTemplate() == null && availableCreditActivity.getProject() == null && availableCreditActivity.getItemIndex() == 0) ? false : true)) {
                    if (availableCreditActivity.isExampleMode()) {
                        EventBus.getDefault().post(DrawerItem.IMAGES);
                    } else if (!UsageKt.usesPdfEditor() || UsageKt.usesDesignEditor()) {
                        if (!UsageKt.isRestrictedUser()) {
                            EventBus bus = EventBus.getDefault();
                            if (UsageKt.startsWithImages()) {
                                value = DrawerItem.IMAGES;
                            } else {
                                value = DrawerItem.CREATE;
                            }
                            bus.post(value);
                        }
                    } else {
                        RedirectTarget.PDF.go(availableCreditActivity, null, null, null, false, null);
                    }
                    // Finishes on every routing path, including the restricted case where no
                    // drawer event was posted.
                    availableCreditActivity.finish();
                    return;
                } else if (availableCreditActivity.getProgressVisibility() != View.VISIBLE) {
                    availableCreditActivity.setProgressVisibility(View.VISIBLE);
                    UtilsKt.updateCredit(availableCreditActivity, availableCreditActivity.getOnSufficientCredit());
                    return;
                } else {
                    return;
                }
            case 1:
                CreditOfferActivity creditOfferActivity = (CreditOfferActivity) this.target;
                // Buys the discounted pack, the last of the credit SKU list; the offer counts as
                // answered.
                creditOfferActivity.setReacted(true);
                creditOfferActivity.payForProduct(CollectionsKt.last(creditOfferActivity.getSkuIds()));
                return;
            case 2:
                DowngradeActivity downgradeActivity = (DowngradeActivity) this.target;
                // When the screen was opened from in-app, the click only closes it and skips the
                // purchase check.
                if (downgradeActivity.getFromInApp()) {
                    downgradeActivity.finish();
                    return;
                }
                // Orientation is locked and progress is shown before the billing connection
                // starts; the connected callback is built around the same helper instance that
                // opens the connection.
                HelpersKt.lockCurrentOrientation(downgradeActivity);
                downgradeActivity.showOrUpdateProgress(R.string.checking_for_existing_purchases, R.string.loading, true);
                BillingHelper billingHelper = new BillingHelper();
                billingHelper.startConnection(downgradeActivity, downgradeActivity.purchasesListener(), downgradeActivity.onBillingConnected(billingHelper));
                return;
            case 3:
                PdfImportActivity pdfImportActivity = (PdfImportActivity) this.target;
                pdfImportActivity.startImport(true, true, false);
                return;
            case 4:
                ScrollableUpgradeOfferActivity scrollableUpgradeOfferActivity = (ScrollableUpgradeOfferActivity) this.target;
                // The upgrade button of the offer: pays for the discounted plan
                scrollableUpgradeOfferActivity.onUpgradeClicked();
                return;
            case 5:
                SetupBrandKitActivity setupBrandKitActivity = (SetupBrandKitActivity) this.target;
                // Runs ActiveScreenListener for the brand-kit activity with an empty argument map.
                new ActiveScreenListener(setupBrandKitActivity).invoke(java.util.Collections.emptyMap());
                return;
            case 6:
                // The profile's follow/unfollow action, as its own button runs it
                View profileView = ((FriendProjects) this.target).getView();
                // A fragment's view is null before it is created or after it is destroyed, and the
                // click is then dropped.
                if (profileView != null)
                    profileView.findViewById(R.id.bProfileAction).performClick();
                return;
            case 7:
                Schedule schedule = (Schedule) this.target;
                // With the scheduler locked, the click shows the upgrade screen and stops before
                // any intent is built.
                if (!UsageKt.isSchedulerUnlocked()) {
                    UtilsKt.showUpgradeScreen(schedule.getActivity(), "Unlock scheduler", false, false);
                    return;
                }
                Screen screen = Screen.USER_PROJECTS;
                // There are two launch arguments: the schedule-flow flag, which is always true,
                // and the date to schedule for.
                Pair<String, ? extends Object>[] argPairs = new Pair[2];
                argPairs[0] = new Pair<>("argScheduleFlow", Boolean.TRUE);
                // The date stays null when the schedule is empty, the calendar view is missing, or
                // no day is selected; for example, a non-empty schedule with a selected day passes
                // that day's date.
                if (!schedule.isEmpty()) {
                    MaterialCalendarView materialCalendarView = (MaterialCalendarView) schedule.findCachedViewById(ViewIds.calendar);
                    if (materialCalendarView != null) {
                        CalendarDay selectedDate = materialCalendarView.getSelectedDate();
                        if (selectedDate != null) {
                            value = selectedDate.getDate();
                        }
                    } else {
                        value = null;
                    }
                }
                argPairs[1] = new Pair<>("argDateTime", value);
                String title = ThemeUtils.getString(R.string.schedule_post);
                Pair<String, ? extends Object>[] pairs = Arrays.copyOf(argPairs, 2);
                FragmentActivity activity = schedule.getActivity();
                // A detached fragment has no activity, so nothing is launched.
                if (activity != null) {
                    // The screen's intent is retargeted to SearchContainerActivity and carries the
                    // schedule-post title as text and the two pairs, bundled, under item.
                    activity.startActivity(screen.getAsIntent().setClass(activity, SearchContainerActivity.class)
                            .putExtra("text", title)
                            .putExtra("item", BundleKt.bundleOf(Arrays.copyOf(pairs, pairs.length))));
                }
                return;
            case 8:
                StripePayment.onActionClicked((StripePayment) this.target);
                return;
            case 9:
                Create create = (Create) this.target;
                if (!UsageKt.isBlocked(create.getActivity())) {
                    // Refreshes only when the user is not blocked
                    create.refresh();
                    return;
                }
                return;
            case 10:
                FormatOrder formatOrder = (FormatOrder) this.target;
                ToolbarActivity orderToolbar = FragmentUtils.toolbarActivity(formatOrder);
                // The unit filter picker opens only when the fragment sits inside a
                // ToolbarActivity.
                if (orderToolbar != null) {
                    orderToolbar.showDialog(DialogScreen.UNIT_FILTER_PICKER);
                    return;
                }
                return;
            case 11:
                ImageViewer imageViewer = (ImageViewer) this.target;
                imageViewer.dismiss();
                return;
            case 12:
                InstagramPhotoPicker instagramPhotoPicker = (InstagramPhotoPicker) this.target;
                instagramPhotoPicker.startOAuth(App.INSTAGRAM, false);
                return;
            case 13:
                TemplatePlaceholderFiller.ColorPlaceholderViewHolder colorPlaceholderViewHolder = (TemplatePlaceholderFiller.ColorPlaceholderViewHolder) this.target;
                // Closing the color tooltip hides all three of its views and brings the pick
                // button back.
                colorPlaceholderViewHolder.getTooltip().setVisibility(View.GONE);
                colorPlaceholderViewHolder.getCloseTooltip().setVisibility(View.GONE);
                colorPlaceholderViewHolder.getTooltipText().setVisibility(View.GONE);
                colorPlaceholderViewHolder.getPickButton().setVisibility(View.VISIBLE);
                return;
            case 14:
                TemplatePlaceholderFiller.TextPlaceholderViewHolder textPlaceholderViewHolder = (TemplatePlaceholderFiller.TextPlaceholderViewHolder) this.target;
                // toggles both views between visible and gone
                View closeTooltip = textPlaceholderViewHolder.getCloseTooltip();
                // Each view is flipped from its own current state rather than a shared one, and
                // INVISIBLE counts as not visible, so it becomes VISIBLE.
                closeTooltip.setVisibility(!(closeTooltip.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
                View tooltipText = textPlaceholderViewHolder.getTooltipText();
                tooltipText.setVisibility(!(tooltipText.getVisibility() == View.VISIBLE) ? View.VISIBLE : View.GONE);
                return;
            case 15:
                ViewerOverview viewerOverview = (ViewerOverview) this.target;
                FragmentActivity viewerActivity = viewerOverview.getActivity();
                if (!(viewerActivity instanceof Pager)) {
                    viewerActivity = null;
                }
                if (((Pager) viewerActivity) != null) {
                    return;
                }
                return;
            case 16:
                AccountSetupDialog accountSetupDialog = (AccountSetupDialog) this.target;
                accountSetupDialog.dismiss();
                return;
            case 17:
                BubbleGame bubbleGame = (BubbleGame) this.target;
                // Returns the tour to its first page and shows the toolbar again; each step is
                // skipped on its own when the pager or the toolbar activity is missing.
                Pager pager = bubbleGame.getPager();
                if (pager != null) {
                    pager.setCurrentPage(0);
                }
                ToolbarActivity gameToolbar = FragmentUtils.toolbarActivity(bubbleGame);
                if (gameToolbar != null) {
                    gameToolbar.setToolbarHidden(false);
                    return;
                }
                return;
            case 18:
                PlaceholderDetailsSetup placeholderDetailsSetup = (PlaceholderDetailsSetup) this.target;
                placeholderDetailsSetup.refresh();
                return;
            case 19:
                SetupEmailValidation.checkValidation((SetupEmailValidation) this.target);
                return;
            case 20:
                SetupFormats setupFormats = (SetupFormats) this.target;
                setupFormats.nextPage();
                return;
            case 21:
                SetupLead setupLead = (SetupLead) this.target;
                setupLead.submitPhoneNumber();
                return;
            case 22:
                SetupPlaceholdersCompany setupPlaceholdersCompany = (SetupPlaceholdersCompany) this.target;
                setupPlaceholdersCompany.submit();
                return;
            case 23:
                SetupPlaceholdersContact setupPlaceholdersContact = (SetupPlaceholdersContact) this.target;
                setupPlaceholdersContact.submit();
                return;
            case 24:
                SetupTemplatesUnlocked tourStep = (SetupTemplatesUnlocked) this.target;
                ((Button) tourStep.requireView().findViewById(ViewIds.bClose)).callOnClick();
                return;
            case 25:
                AddressPicker addressPicker = (AddressPicker) this.target;
                // Posts cmdAddressSelected with a null payload before the picker is dismissed.
                new Event("cmdAddressSelected", (Object) null).post(0L);
                addressPicker.dismiss();
                return;
            case 26:
                BusinessCategoryPicker businessCategoryPicker = (BusinessCategoryPicker) this.target;
                // Back step in the category drill-down: removes the last category on the stack,
                // and does nothing when the stack is already empty.
                if (true ^ businessCategoryPicker.categoryStack.isEmpty()) {
                    ArrayList categoryStack = businessCategoryPicker.categoryStack;
                    categoryStack.remove(CollectionsKt.getLastIndex(categoryStack));
                    // Popping back to the root with a typed query reruns the search instead of
                    // refreshing the expanded view; for example, stack [A] with text "caf" pops to
                    // [] and searches "caf", while stack [A, B] pops to [A] and calls
                    // updateExpandedView.
                    if (businessCategoryPicker.categoryStack.isEmpty()) {
                        int etSearch = ViewIds.etSearch;
                        TextInputEditText searchField = (TextInputEditText) businessCategoryPicker.findCachedViewById(etSearch);
                        if (!(HelpersKt.textString(searchField).length() > 0)) {
                            hasText = 0;
                        }
                        if (hasText != 0) {
                            TextInputEditText searchInput = (TextInputEditText) businessCategoryPicker.findCachedViewById(etSearch);
                            businessCategoryPicker.onSearch(HelpersKt.textString(searchInput));
                            return;
                        }
                    }
                    businessCategoryPicker.updateExpandedView();
                    return;
                }
                return;
            case 27:
                GoogleFontPicker googleFontPicker = (GoogleFontPicker) this.target;
                TextInputEditText searchField = (TextInputEditText) googleFontPicker.findCachedViewById(ViewIds.etSearch);
                // Opens the font language picker tied to the search field, and is skipped if the
                // field is not found.
                if (searchField != null) {
                    Fonts.INSTANCE.showLanguagePicker(googleFontPicker, searchField, true, null);
                    return;
                }
                return;
            case 28:
                LanguagePicker languagePicker = (LanguagePicker) this.target;
                languagePicker.dismiss();
                return;
            default:
                ProjectPagesPicker projectPagesPicker = (ProjectPagesPicker) this.target;
                boolean[] selected = projectPagesPicker.getSelected();
                // Sets every entry of the selection array to true, so every page ends up selected,
                // then notifies the picker so the list redraws.
                Arrays.fill(selected, 0, selected.length, true);
                projectPagesPicker.notifyDataSetChanged();
                return;
        }
    }
}
