/*
 * Routes clicks from many screens through one listener. The constructor stores a target object and
 * an integer action, and onClick switches on the action, casts the target to the type that case
 * expects and runs one UI step on it. Depending on the case, that step posts an Event, finishes an
 * activity, toggles views, opens a dialog or starts a payment. Action and target must be paired by
 * the caller: a target of the wrong type throws ClassCastException at click time. Any action
 * outside 0 to 28 reaches the default branch, which treats the target as a LicensePayment.
 */
package app.listeners2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.SkuDetails;
import com.dorderio.app.DialogScreen;
import com.dorderio.app.Screen;
import com.dorderio.app.activity.AccountSetupActivity;
import com.dorderio.app.activity.CreditOfferActivity;
import com.dorderio.app.activity.SetupBrandKitActivity;
import com.dorderio.app.activity.TemplateAutomationActivity;
import com.dorderio.app.activity.UpgradeOfferActivity;
import com.dorderio.app.fragments.CustomColorPicker;
import com.dorderio.app.fragments.ExportOptions;
import com.dorderio.app.fragments.PaginatedRecyclerScreenFragment;
import com.dorderio.app.fragments.ProjectFolders;
import com.dorderio.app.fragments.Schedule;
import com.dorderio.app.fragments.StripePayment;
import com.dorderio.app.fragments.create.FacebookPhotoPicker;
import com.dorderio.app.fragments.create.TemplatePlaceholderFiller;
import com.dorderio.app.fragments.create.ViewerPage;
import com.dorderio.app.fragments.editor.OnlineSearchBox;
import com.dorderio.app.fragments.editor.PullOutAnimations;
import com.dorderio.app.fragments.editor.PullOutPrintBleed;
import com.dorderio.app.fragments.editor.PullOutPrintProof;
import com.dorderio.app.fragments.editor.SimpleEditor;
import com.dorderio.app.fragments.library.BrandKitElementsWithPlaceholders;
import com.dorderio.app.fragments.library.BrandKitFolders;
import com.dorderio.app.fragments.tour.MoreAppsTour;
import com.dorderio.app.fragments.tour.SetupEmailValidation;
import com.dorderio.app.fragments.tour.SetupProjects;
import com.dorderio.app.model.EditorElement;
import com.dorderio.app.model.ElementType;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.ExportFlow;
import com.dorderio.app.model.Project;
import com.dorderio.app.model.StockMedia;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.CropImageActivity;
import com.dorderio.app.utilities.Iab;
import com.dorderio.app.utilities.LicensePayment;
import com.dorderio.app.utilities.SubscriptionIab;
import com.dorderio.app.utilities.SupportKt;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.base.recycler.Recycler;
import com.dorderio.core.fragment.DialogScreenFragment;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.dorderio.core.view.Button;
import com.dorderio.core.view.CheckBox;
import com.dorderio.core.view.TextInputEditText;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

import app.model.DesignPage;
import app.util.Prefs;
import app.util.ThemeUtils;
import app.billing2.ExportRawPdfFragment;
import com.dorderio.core.util.FragmentArgs;
import com.dorderio.core.util.Logger2;
import app.resources.ViewIds;
import app.search.FragmentUtils;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ActionClickListener implements View.OnClickListener {
    /** Selects which click action this listener performs on {@link #target}. */
    public final int action;
    /**
     * Object the chosen action operates on; its runtime type must be the one that action's case
     * casts to, and the listener holds it for as long as the listener lives.
     */
    public final Object target;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Every case returns on its own, so no case falls through into the next one.
        switch (this.action) {
            case 0: {
                AccountSetupActivity accountSetupActivity = (AccountSetupActivity) this.target;
                // The activity's hash code travels with the submit command so receivers can tell
                // which activity instance sent it; every Event in this listener is posted with the
                // same 0L argument.
                new Event("cmdSubmit", accountSetupActivity.hashCode()).post(0L);
                return;
            }
            case 1: {
                CreditOfferActivity creditOfferActivity = (CreditOfferActivity) this.target;
                // The reacted flag is set before finish(), so it is already true when the activity
                // closes.
                creditOfferActivity.setReacted(true);
                creditOfferActivity.finish();
                return;
            }
            case 2: {
                SetupBrandKitActivity setupBrandKitActivity = (SetupBrandKitActivity) this.target;
                // The brand kit is recorded as set up in user prefs, and RESULT_OK is set before
                // finish() so a caller waiting for this activity's result receives success.
                Prefs.putBoolean(UsageKt.getUserPrefs(), "prefsKeyIsBrandKitSetup", true);
                setupBrandKitActivity.setResult(Activity.RESULT_OK);
                setupBrandKitActivity.finish();
                return;
            }
            case 3:
                ((TemplateAutomationActivity) this.target).validateAndContinue(true);
                return;
            case 4: {
                UpgradeOfferActivity upgradeOfferActivity = (UpgradeOfferActivity) this.target;
                upgradeOfferActivity.setReacted(true);
                // A discount SKU from the loaded billing details wins; a fallback id is chosen
                // only when the details or their SKU are null.
                SkuDetails skuDetails = upgradeOfferActivity.discountSkuDetails;
                String sku = skuDetails != null ? skuDetails.getSku() : null;
                if (sku == null) {
                    // The fallback is the yearly discount id when discountProductLine contains
                    // "annual" case-sensitively (ignoreCase is false), else the monthly one, and
                    // the choice is passed through applyFlavor; e.g. "pro annual" picks yearly,
                    // while "Pro Annual" picks monthly.
                    sku = upgradeOfferActivity.applyFlavor(StringsKt.contains(upgradeOfferActivity.discountProductLine, "annual", false)
                                    ? "com.dorderio.pro.yearly.discount.2"
                                    : "com.dorderio.pro.monthly.discount.1");
                }
                upgradeOfferActivity.onPayClicked(sku);
                return;
            }
            case 5: {
                CustomColorPicker customColorPicker = (CustomColorPicker) this.target;
                ToolbarActivity activity = FragmentUtils.getToolbarActivity(customColorPicker);
                // When the fragment has no ToolbarActivity host, the click does nothing.
                if (activity != null) {
                    DialogScreenFragment fragment = DialogScreen.COLOR_EDITOR.create();
                    Pair[] args = new Pair[1];
                    // The picker's current color reaches the color editor dialog through its
                    // arguments under the key "item".
                    args[0] = new Pair<>("item", customColorPicker.getCurrentColor());
                    FragmentArgs.withArgs(fragment, args);
                    activity.showDialogFragment(fragment, false);
                }
                return;
            }
            case 6: {
                ExportOptions exportOptions = (ExportOptions) this.target;
                // Selected adapter positions are sorted ascending and copied into one mutable list
                // that is both stored on the fragment and sent in the event; e.g. positions 4, 1,
                // 3 become [1, 3, 4].
                List selectedPages = exportOptions.selectedPages = CollectionsKt.toMutableList(
                        CollectionsKt.sorted(exportOptions.getPagesAdapter().getSelectedPositions()));
                ToolbarActivity activity = FragmentUtils.getToolbarActivity(exportOptions);
                // A missing host activity is sent as hash 0 instead of skipping the event, and the
                // fragment's own hash is sent alongside it, so receivers can match either sender.
                int activityHash = activity != null ? activity.hashCode() : 0;
                int fragmentHash = exportOptions.hashCode();
                new Event("cmdPagesSelected", null, activityHash, null, selectedPages, Integer.valueOf(fragmentHash), null, null, null,
                        null, null, 1994).post(0L);
                // The fragment is told the selection is done only after the event has been posted.
                exportOptions.notifySelectionDone();
                return;
            }
            case 7:
                UtilsKt.refresh((PaginatedRecyclerScreenFragment) this.target, 2);
                return;
            case 8:
                ((ProjectFolders) this.target).goBack2();
                return;
            case 9: {
                Schedule schedule = (Schedule) this.target;
                MaterialCalendarView calendarView = (MaterialCalendarView) schedule.findCachedView(ViewIds.calendar);
                // If the calendar view cannot be found, the tap changes nothing.
                if (calendarView != null) {
                    MaterialCalendarView.State state = calendarView.state();
                    MaterialCalendarView.StateBuilder stateBuilder = state.edit();
                    CalendarMode calendarMode = calendarView.getCalendarMode();
                    CalendarMode weeks = CalendarMode.WEEKS;
                    // Switch between the week and month layouts
                    stateBuilder.setCalendarDisplayMode(calendarMode == weeks ? CalendarMode.MONTHS : weeks);
                    // The display mode change takes effect only when the edited state is
                    // committed.
                    stateBuilder.commit();
                }
                return;
            }
            case 10: {
                StripePayment stripePayment = (StripePayment) this.target;
                TextInputEditText discountCodeField = (TextInputEditText) stripePayment.getCachedView(ViewIds.etDiscountCode);
                // The discount code is trimmed before applyDiscount receives it, so leading or
                // trailing spaces typed in the field do not reach it.
                stripePayment.applyDiscount(HelpersKt.trimmedText(discountCodeField));
                return;
            }
            case 11:
                ((FacebookPhotoPicker) this.target).authenticate(false);
                return;
            case 12: {
                // Toggle the visibility of each tooltip view
                TemplatePlaceholderFiller.ImagePlaceholderViewHolder imagePlaceholderViewHolder = (TemplatePlaceholderFiller.ImagePlaceholderViewHolder) this.target;
                // The pick button is flipped the other way from the tooltip views, so the two never
                // show together.
                imagePlaceholderViewHolder.tooltip.setVisibility(imagePlaceholderViewHolder.tooltip.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                // Each toggle in this case maps VISIBLE to GONE and maps any other state,
                // including INVISIBLE, to VISIBLE.
                imagePlaceholderViewHolder.closeTooltip.setVisibility(imagePlaceholderViewHolder.closeTooltip.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                imagePlaceholderViewHolder.tooltipText.setVisibility(imagePlaceholderViewHolder.tooltipText.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                imagePlaceholderViewHolder.pickButton.setVisibility(imagePlaceholderViewHolder.pickButton.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                return;
            }
            case 13: {
                TemplatePlaceholderFiller.TextPlaceholderViewHolder textPlaceholderViewHolder = (TemplatePlaceholderFiller.TextPlaceholderViewHolder) this.target;
                // Unlike the image case, this only hides the text tooltip and never shows it
                // again.
                textPlaceholderViewHolder.closeTooltip.setVisibility(View.GONE);
                textPlaceholderViewHolder.tooltipText.setVisibility(View.GONE);
                return;
            }
            case 14: {
                ViewerPage viewerPage = (ViewerPage) this.target;
                // Only the page index is posted, so receivers learn which page was tapped but not
                // which fragment sent it.
                new Event("cmdClickedViewerPage", viewerPage.getPageIndex()).post(0L);
                return;
            }
            case 15: {
                OnlineSearchBox editorSearchBox = (OnlineSearchBox) this.target;
                TextView searchText = editorSearchBox.getSearchText();
                if (searchText != null) {
                    // The query text is cleared, the tapped view itself is hidden, and an empty
                    // search string is posted, tagged with the search box's hash code.
                    searchText.setText((CharSequence) null);
                }
                view.setVisibility(View.GONE);
                new Event("cmdNewSearchString", "", editorSearchBox.hashCode(), null, null, null, null, null, null,
                        null, null, 2040).post(0L);
                // Keyboard and focus are left alone on the online photo picker screen. On other
                // screens the keyboard is hidden through the host activity when there is one, or
                // directly from the search field otherwise, and the field's focus is then cleared.
                if (editorSearchBox.getScreen() != Screen.ONLINE_PHOTO_PICKER) {
                    Activity activity = editorSearchBox.getHostActivity();
                    if (activity != null) {
                        ThemeUtils.hideKeyboard(activity, editorSearchBox.getSearchText());
                    } else {
                        TextInputEditText searchField = editorSearchBox.getSearchText();
                        if (searchField != null) {
                            ThemeUtils.hideViewKeyboard(searchField);
                        }
                    }
                    View searchView = editorSearchBox.getSearchText();
                    if (searchView != null) {
                        searchView.clearFocus();
                    }
                }
                return;
            }
            case 16: {
                PullOutAnimations pullOutAnimations = (PullOutAnimations) this.target;
                // This case runs only while the fragment is active and the animations panel is not
                // already visible, so a repeated tap on an open panel does nothing.
                if (FragmentUtils.isActive(pullOutAnimations) && pullOutAnimations.getAnimationsPanel().getVisibility() != View.VISIBLE) {
                    ((TextInputEditText) pullOutAnimations.findCachedView(ViewIds.etPageDuration)).clearFocus();
                    ((TextInputEditText) pullOutAnimations.findCachedView(ViewIds.etInOutDuration)).clearFocus();
                    int bAnimations = ViewIds.bAnimations;
                    // The animations button gets the accent color on its text and icon, and the
                    // duration button gets the secondary text color, which marks animations as the
                    // current tab.
                    int activeColor = ThemeUtils.getAccentColor(((Button) pullOutAnimations.findCachedView(bAnimations)).getContext());
                    int bDuration = ViewIds.bDuration;
                    Context context = ((Button) pullOutAnimations.findCachedView(bDuration)).getContext();
                    int inactiveColor = ThemeUtils.getSecondaryTextColor(context);
                    Button animationsButton = (Button) pullOutAnimations.findCachedView(bAnimations);
                    animationsButton.setTextColor(activeColor);
                    ((Button) pullOutAnimations.findCachedView(bAnimations)).setIconTint(ColorStateList.valueOf(activeColor));
                    Button durationButton = (Button) pullOutAnimations.findCachedView(bDuration);
                    durationButton.setTextColor(inactiveColor);
                    ((Button) pullOutAnimations.findCachedView(bDuration)).setIconTint(ColorStateList.valueOf(inactiveColor));
                    View durationLayout = (ConstraintLayout) pullOutAnimations.findCachedView(ViewIds.clDuration);
                    durationLayout.setVisibility(View.GONE);
                    pullOutAnimations.getAnimationsPanel().setVisibility(View.VISIBLE);
                    int cbApplyToAll = ViewIds.cbApplyToAll;
                    TextView applyToAllText = (CheckBox) pullOutAnimations.findCachedView(cbApplyToAll);
                    Collection selectedElements = pullOutAnimations.getSelectedElements();
                    // A null selection and an empty selection are treated alike. With selected
                    // elements, the checkbox offers to animate them together and mirrors the
                    // current page's flag, which reads as false when there is no current page.
                    // Without a selection, it offers to apply to all pages and mirrors the
                    // project's flag; e.g. two selected elements on a page with the flag set show
                    // a checked "animate together".
                    applyToAllText.setText(selectedElements != null && !selectedElements.isEmpty()
                            ? R.string.animate_elements_together : R.string.apply_same_animation_to_all_pages);
                    CompoundButton applyToAllBox = (CheckBox) pullOutAnimations.findCachedView(cbApplyToAll);
                    Collection selection = pullOutAnimations.getSelectedElements();
                    boolean checked;
                    if (selection != null && !selection.isEmpty()) {
                        DesignPage animationSettings = pullOutAnimations.getCurrentPage();
                        checked = animationSettings != null && animationSettings.getAnimateElementsTogether();
                    } else {
                        Project project = pullOutAnimations.project;
                        checked = project.getApplyAnimationAllPages();
                    }
                    applyToAllBox.setChecked(checked);
                    // The animation list is refreshed last, after the panel and checkbox are set
                    // up.
                    pullOutAnimations.refreshAnimations();
                }
                return;
            }
            case 17:
                PullOutPrintBleed.hidePicker((PullOutPrintBleed) this.target);
                return;
            case 18: {
                PullOutPrintProof pullOutPrintProof = (PullOutPrintProof) this.target;
                CheckBox checkBox = (CheckBox) pullOutPrintProof.findCachedView(ViewIds.cbSatisfied);
                // The tap flips the checkbox only when it exists and is enabled, so a disabled
                // proof checkbox ignores it.
                if (checkBox != null && checkBox.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
                return;
            }
            case 19: {
                SimpleEditor simpleEditor = (SimpleEditor) this.target;
                // Replacing needs a non-empty query, a current match index of 0 or more, and
                // loaded elements; otherwise the tap is ignored.
                if (simpleEditor.getQuery().length() > 0 && simpleEditor.searchIndex > -1 && simpleEditor.elements != null) {
                    int etReplace = ViewIds.etReplace;
                    TextInputEditText replaceField = (TextInputEditText) simpleEditor.findCachedView(etReplace);
                    String trimmedText = replaceField != null ? HelpersKt.trimmedText(replaceField) : null;
                    // A blank replacement replaces nothing; the else branch shows the keyboard on
                    // the replace field instead, if the fragment still has an activity.
                    if (trimmedText != null && trimmedText.length() > 0) {
                        EditorElement editorElement = simpleEditor.elements.get(simpleEditor.searchIndex);
                        String text = editorElement.getText();
                        // Every occurrence of the query is replaced, ignoring case; e.g. "Dear
                        // NAME, name" with query "name" and replacement "Ann" becomes "Dear Ann,
                        // Ann".
                        String replace = text != null ? StringsKt.replace(text, simpleEditor.getQuery(), trimmedText, true) : null;
                        // An email-only text element keeps its old text when the result is not a
                        // valid email; the user is warned, and the search moves backward or
                        // forward depending on searchFromEnd.
                        if (editorElement.getType() == ElementType.text && editorElement.isEmailOnly()
                                && !(replace != null && UtilsKt.isValidEmail(replace))) {
                            ToasterKt.toast(simpleEditor, R.string.please_enter_a_valid_email_address);
                            if (simpleEditor.searchFromEnd) {
                                simpleEditor.searchPrevious(simpleEditor.getQuery(), true);
                            } else {
                                simpleEditor.searchNext(simpleEditor.getQuery(), true);
                            }
                        } else {
                            // The element is updated first and then posted with its new text as
                            // cmdTextChanged, so receivers read the replaced value.
                            editorElement.setText(replace);
                            new Event("cmdTextChanged", editorElement.getText(), 0, null, editorElement, null, null, null,
                                    null, null, null, 2028).post(0L);
                            String newText = editorElement.getText();
                            // Move on once the current element no longer contains the query
                            if (!(newText != null && StringsKt.contains(newText, simpleEditor.getQuery(), true))) {
                                if (simpleEditor.searchFromEnd) {
                                    simpleEditor.searchPrevious(simpleEditor.getQuery(), true);
                                } else {
                                    simpleEditor.searchNext(simpleEditor.getQuery(), true);
                                }
                            }
                        }
                    } else {
                        FragmentActivity activity = simpleEditor.getActivity();
                        if (activity != null) {
                            TextInputEditText replaceInput = (TextInputEditText) simpleEditor.findCachedView(etReplace);
                            UtilsKt.showKeyboard(activity, replaceInput);
                        }
                    }
                }
                return;
            }
            case 20:
                ((BrandKitElementsWithPlaceholders.FieldsViewHolder) this.target).setExpanded(true);
                return;
            case 21:
                ((BrandKitElementsWithPlaceholders.PlaceholdersViewHolder) this.target).setPlaceholdersExpanded(true);
                return;
            case 22:
                ((BrandKitFolders) this.target).goBack2();
                return;
            case 23:
                ((androidx.fragment.app.DialogFragment) this.target).dismiss();
                return;
            case 24: {
                MoreAppsTour moreAppsTour = (MoreAppsTour) this.target;
                FragmentActivity activity = moreAppsTour.getActivity();
                if (activity != null) {
                    // The store page opens only while the fragment is attached to an activity.
                    UtilsKt.openAppInStore(activity, App.DORDERIO.getPackageName());
                }
                return;
            }
            case 25: {
                SetupEmailValidation setupEmailValidation = (SetupEmailValidation) this.target;
                ToolbarActivity activity = FragmentUtils.getToolbarActivity(setupEmailValidation);
                if (activity != null) {
                    UtilsKt.openEmailClient(activity, null);
                }
                return;
            }
            case 26: {
                SetupProjects setupProjects = (SetupProjects) this.target;
                Throwable error = null;
                // Any Throwable from proceed, including Errors, is caught and logged, then offered
                // to the user through contactSupport with the error attached when an activity is
                // present; the click never rethrows.
                try {
                    setupProjects.proceed();
                } catch (Throwable th) {
                    error = th;
                    Logger2.log(th, 6);
                }
                if (error != null) {
                    FragmentActivity activity = setupProjects.getActivity();
                    if (activity != null) {
                        SupportKt.contactSupport(activity, null, error, 0, null, null, null, 61);
                    }
                }
                return;
            }
            case 27:
                ((CropImageActivity) this.target).crop();
                return;
            case 28:
                ((ExportRawPdfFragment) this.target).exportPdf(ExportFlow.SHARE);
                return;
            default: {
                // Every action value not matched above lands here, so for any other number the
                // target must be a LicensePayment.
                LicensePayment licensePayment = (LicensePayment) this.target;
                ToolbarActivity activity = licensePayment.getToolbarActivity();
                StringBuilder sb = new StringBuilder("Use paid ");
                Iterator<StockMedia> iterator = licensePayment.getCartItems().iterator();
                StockMedia stockMedia = null;
                // Finds the first cart item that needs credits. Its content type, passed through
                // toLowerUs, names what is being paid for; "image" is used when no such item
                // exists or its type is null, so a cart with no paid item yields "Use paid image".
                while (iterator.hasNext()) {
                    StockMedia next = iterator.next();
                    if (next.getRequiredCredits() > 0) {
                        stockMedia = next;
                        break;
                    }
                }
                String contentType;
                String type = stockMedia != null && (contentType = stockMedia.getContentType()) != null
                        ? HelpersKt.toLowerUs(contentType) : "image";
                // The credit count comes from the payment as a whole, not from the item found
                // above; it is offered together with the built label.
                UtilsKt.offerCredits(activity, licensePayment.getRequiredCredits(), sb.append(type).toString());
                return;
            }
        }
    }

    /**
     * The target comes first and the action second, so callers must pass them in that order.
     */
    public ActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }
}
