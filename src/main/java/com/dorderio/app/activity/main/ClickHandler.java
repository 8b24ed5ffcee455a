/*
 * Routes one shared View.OnClickListener to one of nine screen-specific handlers, chosen by the
 * integer action given at construction, and casts the target object to the screen type that action
 * expects. The larger branches share a pattern: hide the keyboard, read field values, run every
 * validation rule while setting a shared invalid flag so that all errors show at once, and act
 * only when nothing failed. Action 1 checks a custom format against the limits of the selected
 * unit. Action 2 checks a print order before reopening the editor or updating the copy count. The
 * default branch checks and submits a scheduled social post, handing some accounts to an async
 * task first.
 */
package com.dorderio.app.activity.main;

import android.app.Activity;
import kotlin.text.StringsKt;
import android.app.Dialog;
import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;

import com.dorderio.app.model.Cache;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Size;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.FacebookKt;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.widget.EditTextWithOnBack;
import com.dorderio.certificates.R;
import com.dorderio.core.util.AppCompatDialogsKt;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.dorderio.core.view.TextInputEditText;
import com.facebook.AccessToken;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

import kotlin.Pair;

import analytics.Analytics;
import app.util.Prefs;
import app.util.ThemeUtils;
import com.dorderio.core.util.FragmentArgs;
import com.dorderio.core.util.Logger2;
import app.resources.ViewIds;
import app.model.DesignFormat;
import app.model.Place;
import app.model.PrintOrder;
import app.model.SocialAccount;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

/**
 * Shared click listener; {@code action} selects which screen's handler runs on {@code target}.
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch of onClick: values 0 through 7 have their own cases, and any other value
     * runs the scheduled-post branch.
     */
    public final int action;
    /**
     * Object the chosen branch acts on; it must be of the class that branch casts it to, or
     * onClick throws ClassCastException.
     */
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                DesignEditorActivity design = (DesignEditorActivity) target;

                // Records the bad-PDF click before anything else, whether or not a project id
                // exists.
                Analytics.INSTANCE.track("Bad PDF", true, true);

                // Stores true under a key built from the project id, so id 42 gives
                // prefsKeyProjectWasRated_42; this is skipped when there is no project id.
                if (design.projectId != null)
                    Prefs.putBoolean(UsageKt.getUserPrefs(),
                            new StringBuilder("prefsKeyProjectWasRated_").append(design.projectId).toString(),
                            true);

                // Support is opened with the "bad_pdf" tag only after the preference has been
                // written.
                com.dorderio.app.utilities.SupportKt.openSupport(design, "bad_pdf");

                return;
            }
            case 1: {
                final FormatCreatorView creator = (FormatCreatorView) target;
                final Activity activity = creator.getHostActivity();

                // Without a host activity the whole branch does nothing, because toasts, errors
                // and the keyboard call all need one.
                if (activity != null) {
                    // Any Throwable raised during validation or saving is logged and replaced by a
                    // generic error on the activity, so it does not escape the click.
                    try {
                        final EditText nameField = creator.getNameField();
                        if (nameField != null)
                            Logger2.hideKeyboard(nameField);

                        final EditText widthField = creator.getWidthField();
                        if (widthField != null)
                            Logger2.hideKeyboard(widthField);

                        final EditText heightField = creator.getHeightField();
                        if (heightField != null)
                            Logger2.hideKeyboard(heightField);

                        final EditText nameInput = creator.getNameField();
                        final String name = nameInput != null ? HelpersKt.textString(nameInput) : null;

                        final MaterialButtonToggleGroup unitGroup = creator.getUnitGroup();
                        // The unit is the Cache.units entry at the index of the checked toggle
                        // among the group's children, so the buttons' order must match the list;
                        // for example, the second button checked gives Cache.units[1]. No group,
                        // no checked button or an index past the list all give null.
                        final Place unit = (unitGroup != null && unitGroup.getCheckedButtonId() == View.NO_ID) ? null : unitGroup != null ? CollectionsKt.getOrNull(Cache.units, unitGroup.indexOfChild(unitGroup.findViewById(unitGroup.getCheckedButtonId()))) : null;
                        final EditText widthInput = creator.getWidthField();
                        // A missing field or non-numeric text becomes null and then 0.0, which
                        // fails the minimum check unless the unit's lower limit is 0 or less.
                        final Double width = widthInput != null ? StringsKt.toDoubleOrNull(HelpersKt.textString(widthInput)) : null;
                        final double widthValue = width != null ? width : 0.0;
                        final EditText heightInput = creator.getHeightField();
                        final Double height = heightInput != null ? StringsKt.toDoubleOrNull(HelpersKt.textString(heightInput)) : null;
                        final double heightValue = height != null ? height : 0.0;

                        // Every rule below sets this flag without returning, so several field
                        // errors can appear from one click.
                        boolean invalid = false;

                        // With no unit there are no limits to compare against, so the name and
                        // size checks are skipped and only the toast appears.
                        if (unit == null) {
                            invalid = true;
                            ToasterKt.toast(activity, R.string.invalid_unit);
                        } else {
                            // The localized unit name is appended to each limit message, for
                            // example "minimum allowed width is 1 in".
                            final String unitName = HelpersKt.localizedUnit(unit.name);

                            // A name is required only when adding a named format; selecting a
                            // one-off custom size needs none.
                            if (creator.isAddingFormat() && (name == null || name.isEmpty())) {
                                invalid = true;
                                final EditText errorField = creator.getNameField();
                                if (errorField != null)
                                    Logger2.setError(errorField, R.string.format_name_empty);
                            }

                            // Width must lie within unit.left and unit.top inclusive; with 1 and
                            // 100, a width of 0.5 gets the minimum error, 150 gets the maximum
                            // error, and 1 or 100 pass.
                            if (widthValue < unit.left) {
                                invalid = true;
                                final EditText errorField = creator.getWidthField();
                                if (errorField != null)
                                    Logger2.setErrorText(errorField, ThemeUtils.formatString(R.string.the_minimum_allowed_width_is_s1_s2,
                                            ThemeUtils.formatNumber(unit.left), unitName));
                            } else if (widthValue > unit.top) {
                                invalid = true;
                                final EditText errorField = creator.getWidthField();
                                if (errorField != null)
                                    Logger2.setErrorText(errorField, ThemeUtils.formatString(R.string.the_maximum_allowed_width_is_s1_s2,
                                            ThemeUtils.formatNumber(unit.top), unitName));
                            }

                            // Height uses unit.right as its minimum and unit.bottom as its
                            // maximum, checked the same way as width.
                            if (heightValue < unit.right) {
                                invalid = true;
                                final EditText errorField = creator.getHeightField();
                                if (errorField != null)
                                    Logger2.setErrorText(errorField, ThemeUtils.formatString(R.string.the_minimum_allowed_height_is_s1_s2,
                                            ThemeUtils.formatNumber(unit.right), unitName));
                            } else if (heightValue > unit.bottom) {
                                invalid = true;
                                final EditText errorField = creator.getHeightField();
                                if (errorField != null)
                                    Logger2.setErrorText(errorField, ThemeUtils.formatString(R.string.the_maximum_allowed_height_is_s1_s2,
                                            ThemeUtils.formatNumber(unit.bottom), unitName));
                            }
                        }

                        // Fields are cleared only after success, so a failed attempt keeps the
                        // user's input next to its error.
                        if (!invalid) {
                            ThemeUtils.hideKeyboard(activity, null);

                            final TextView nameView = creator.getNameField();
                            if (nameView != null)
                                nameView.setText(null);
                            final TextView widthView = creator.getWidthField();
                            if (widthView != null)
                                widthView.setText(null);
                            final TextView heightView = creator.getHeightField();
                            if (heightView != null)
                                heightView.setText(null);

                            if (creator.isAddingFormat()) {
                                // addCustomFormat stores the format and returns it, and its name
                                // is shown in the confirmation toast.
                                ToasterKt.toastMessage(activity, ThemeUtils.formatString(R.string.added_format_s,
                                        FormatCreatorView.FormatCreatorViewKt.addCustomFormat(creator, name, new Size(widthValue, heightValue), HelpersKt.localizedUnit(unit.name)).getName()));
                            } else {
                                // A non-added size becomes an unnamed custom format whose width
                                // and height are narrowed from double to float.
                                final DesignFormat format = new DesignFormat();

                                format.setName("");
                                format.setWidth((float) widthValue);
                                format.setHeight((float) heightValue);
                                format.setUnit(unit.name);
                                format.setCustom(true);
                                // The format is sent as a cmdFormatSelected event tagged with the
                                // activity's hash code instead of being stored.
                                new Event("cmdFormatSelected", null, activity.hashCode(), null, format, null, null, null, null,
                                        null, null, 2026).post(0L);
                            }
                        }
                    } catch (Throwable e) {
                        Logger2.log(e, 6);
                        UtilsKt.showGenericError(activity);
                    }
                }

                return;
            }
            case 2: {
                OrderPrintActivity order = (OrderPrintActivity) target;

                boolean invalid = false;

                final EditTextWithOnBack copiesInput = (EditTextWithOnBack) order.findCachedView(ViewIds.etCopies);
                Logger2.hideKeyboard(copiesInput);

                // A paid, unpurchased project opens the unlock prompt for users who are neither
                // pro nor business, but the field checks still run so their errors also show.
                if (order.project.isPaid() && !order.project.isPurchased() && !UsageKt.isProUser() && !UsageKt.isBusinessUser()) {
                    invalid = true;
                    UtilsKt.promptUnlock(order, "Order print", false, false, 6);
                }

                String value;

                // Paper size, paper type, coating and side type must each be non-null and
                // non-empty; a null printOrder fails all four.
                if (!(order.printOrder != null && (value = order.printOrder.getPaperSize()) != null && !value.isEmpty())) {
                    invalid = true;
                    final TextInputEditText fieldToMark = (TextInputEditText) order.findCachedView(ViewIds.etPaperSize);
                    Logger2.setError(fieldToMark, R.string.please_specify);
                }

                if (!(order.printOrder != null && (value = order.printOrder.getPaperType()) != null && !value.isEmpty())) {
                    invalid = true;
                    ((TextInputEditText) order.findCachedView(ViewIds.etPaperType)).setText(null);
                    final TextInputEditText fieldToMark = (TextInputEditText) order.findCachedView(ViewIds.etPaperType);
                    Logger2.setError(fieldToMark, R.string.please_specify);
                }

                if (!(order.printOrder != null && (value = order.printOrder.getCoatingType()) != null && !value.isEmpty())) {
                    invalid = true;
                    final TextInputEditText fieldToMark = (TextInputEditText) order.findCachedView(ViewIds.etCoatingType);
                    Logger2.setError(fieldToMark, R.string.please_specify);
                }

                if (!(order.printOrder != null && (value = order.printOrder.getSideType()) != null && !value.isEmpty())) {
                    invalid = true;
                    final TextInputEditText fieldToMark = (TextInputEditText) order.findCachedView(ViewIds.etSideType);
                    Logger2.setError(fieldToMark, R.string.please_specify);
                }

                // parseInteger yields null for empty or non-integer text, which then fails the
                // copies check.
                final Integer copies = HelpersKt.parseInteger(HelpersKt.textString((EditTextWithOnBack) order.findCachedView(ViewIds.etCopies)));

                // Copies pass when parsed and, if a print order exists, within its inclusive
                // minimum and maximum; with minimum 10 and maximum 500, an entry of 5 shows
                // "between 10 and 500".
                if (copies != null && (order.printOrder == null || (copies >= order.printOrder.getMinCopies() && copies <= order.printOrder.getMaxCopies())))
                    ;
                else {
                    invalid = true;
                    final EditTextWithOnBack copiesField = (EditTextWithOnBack) order.findCachedView(ViewIds.etCopies);
                    // With no print order there is no range to quote, so the generic
                    // please-specify error is used.
                    if (order.printOrder == null)
                        Logger2.setError(copiesField, R.string.please_specify);
                    else
                        Logger2.setErrorText(copiesField, ThemeUtils.formatString(R.string.please_choose_between_d1_and_d2,
                                order.printOrder.getMinCopies(), order.printOrder.getMaxCopies()));
                }

                if (!invalid) {
                    // When the entered copies equal the order's current copies the order is used
                    // unchanged; otherwise the copy count is updated instead of leaving the
                    // screen.
                    if (Objects.equals(copies, order.printOrder != null ? order.printOrder.getCopies() : null)) {
                        final PrintOrder printOrder = order.printOrder;
                        if (printOrder != null) {
                            // Other export screens are closed through an event before the editor
                            // is brought back with the order.
                            new Event("cmdKillExportActivity").post(0L);
                            // The editor's current page is the first print page plus one, so index
                            // 0 opens page 1; ArraysKt.first throws if pages is empty.
                            final Intent intent = FragmentArgs.intentFor(order, DesignEditorActivity.class, new Pair[]{
                                    new Pair<>("argProject", HelpersKt.toJsonOf(order.project)),
                                    new Pair<>("argEditorCurrentPage", ArraysKt.first(order.pages) + 1),
                                    new Pair<>("argPrintOrder", HelpersKt.toJsonOf(printOrder)),
                                    new Pair<>("argPrintPages", order.pages)}).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // The editor is started before this screen finishes, and the intent
                            // flags reuse an existing editor instance instead of stacking a new
                            // one.
                            order.startActivity(intent);
                            order.finish();
                        }
                    } else if (order.printOrder != null) {
                        // The new count travels in OrderPrintActivityUpdateCopies, which is called
                        // once the order update completes.
                        order.updatePrintOrder(order.printOrder, false, new OrderPrintActivityUpdateCopies(copies));
                    }
                }

                return;
            }
            case 3: {
                final OrderPrintConfirmationActivity confirmation = (OrderPrintConfirmationActivity) target;

                // Copies the order number, showing the copied message on success or the error string
                // otherwise.
                util.UtilKt.copyToClipboard(confirmation, String.valueOf(confirmation.order.getOrderId()),
                        R.string.text_copied_to_clipboard, R.string.error, null);

                return;
            }
            case 4: {
                OrderPrintAddressActivity payment = (OrderPrintPaymentActivity) target;
                // Loads saved addresses, passing the order's recipient address id.
                payment.fetchExistingAddresses(payment.getOrder().getRecipientAddressId());

                return;
            }
            case 5: {
                Activity comparison;

                (comparison = (ProjectScheduleComparisonActivity) target).finish();

                return;
            }
            case 6: {
                final ProjectViewHolder vh = (ProjectViewHolder) target;

                // Project details are loaded first, and the callback forwards the item to the
                // recycler only when it implements ProjectCellDelegate; otherwise the click does
                // nothing.
                vh.withProjectDetails(true, true, item -> {
                    if (vh.getRecycler() instanceof ProjectViewHolder.ProjectCellDelegate)
                        ((ProjectViewHolder.ProjectCellDelegate) vh.getRecycler()).onPagesClick(item);
                    return kotlin.Unit.INSTANCE;
                });
                return;
            }
            case 7: {
                final RegisterActivity register = (RegisterActivity) target;

                // Logs the Explore event, then proceeds without an account.
                Logger2.logEvent("Explore");
                register.continueAsGuest(false);
                return;
            }
            default: {
                SchedulePostActivity activity = (SchedulePostActivity) target;
                boolean invalid = false;

                // All three inputs lose the keyboard before validation, even if some of them are
                // not used.
                for (TextView field : new TextView[]{(TextInputEditText) activity.findCachedViewById(ViewIds.etCaption), (TextInputEditText) activity.findCachedViewById(ViewIds.etLink), (TextInputEditText) activity.findCachedViewById(ViewIds.etText)})
                    Logger2.hideKeyboard(field);

                // The caption is read and required only when at least one target is a LinkedIn
                // account; otherwise it is the empty string.
                boolean hasLinkedIn = false;
                for (SocialAccount account : activity.targets)
                    if (account.getNetwork() == App.LINKEDIN) {
                        hasLinkedIn = true;
                        break;
                    }

                final String caption = hasLinkedIn ? HelpersKt.textString((TextInputEditText) activity.findCachedViewById(ViewIds.etCaption)) : "";
                final String link = HelpersKt.textString((TextInputEditText) activity.findCachedViewById(ViewIds.etLink));
                final String text = HelpersKt.textString((TextInputEditText) activity.findCachedViewById(ViewIds.etText));

                if (caption.isEmpty() && hasLinkedIn) {
                    invalid = true;
                    Logger2.setError((TextInputEditText) activity.findCachedViewById(ViewIds.etCaption), R.string.must_not_be_empty);
                }

                // The link is optional, but non-empty text must match Patterns.WEB_URL as a whole.
                if (!link.isEmpty() && !Patterns.WEB_URL.matcher(link).matches()) {
                    invalid = true;
                    Logger2.setError((TextInputEditText) activity.findCachedViewById(ViewIds.etLink), R.string.please_enter_a_valid_url);
                }

                if (text.isEmpty()) {
                    invalid = true;
                    Logger2.setError((TextInputEditText) activity.findCachedViewById(ViewIds.etText), R.string.must_not_be_empty);
                }

                // Schedule times, targets, LinkedIn pages, push support and text validation are
                // checked in that order, and each runs only when the earlier ones passed, so at
                // most one of these messages appears per click.
                if (activity.scheduleTimes.isEmpty()) {
                    invalid = true;
                    ToasterKt.snackbar(R.string.add_day_and_hour, (FragmentContainerView) activity.findCachedViewById(ViewIds.container));
                } else if (activity.targets.isEmpty()) {
                    invalid = true;
                    ToasterKt.snackbar(R.string.add_your_social_network_profile_or_page_to_schedule_posts_there,
                            activity.getRecyclerView());
                } else {
                    boolean hasUnsupported = false;
                    for (SocialAccount account : activity.targets)
                        if (SchedulePostActivity.Companion.isLinkedInPage(account)) {
                            hasUnsupported = true;
                            break;
                        }

                    if (hasUnsupported) {
                        invalid = true;

                        AppCompatDialogsKt.showAlertDialog(AppCompatDialogsKt.alertCompat(activity, R.string.since_march_2019_linkedin_does_not_allow_third_parties_etc, R.string.sorry, new LinkedInPageBlockedAlert(activity)));
                    } else {
                        // Targets that can only be posted to through a push notification reminder
                        boolean needsPush = false;
                        for (SocialAccount account : activity.targets)
                            if (!account.getNetwork().getSupportsScheduledPosting() && UsageKt.getPushToken() == null) {
                                needsPush = true;
                                break;
                            }

                        if (needsPush) {
                            invalid = true;

                            AppCompatDialogsKt.showAlertDialog(AppCompatDialogsKt.alertCompat(activity, R.string.your_device_is_currently_unable_to_receive_push_notifications_etc,
                                    null, builder -> {
                                        builder.positiveButton(android.R.string.ok, NoOpDialogListener.INSTANCE);
                                        return kotlin.Unit.INSTANCE;
                                    }));
                        } else if (activity.validateText(text, !text.isEmpty())) {
                            invalid = true;
                        }
                    }
                }

                // isProcessing acts as an in-progress flag that blocks a second submission while one
                // is running. It is set before any async work starts.
                if (!invalid && !activity.isProcessing() && !UsageKt.isOffline(activity)) {
                    activity.setProcessing(true);

                    // The set of targets to handle separately is built on the first submission
                    // only; while it is non-null, later clicks reuse it without re-evaluating
                    // expiry or tokens.
                    if (activity.removedTargets == null) {
                        // Cached accounts are used to find a Facebook account whose token matches
                        // the current SDK token.
                        final List<SocialAccount> accounts = activity.getCache();

                        activity.removedTargets = new LinkedHashSet<>();

                        Collection<SocialAccount> removedTargets = activity.removedTargets;

                        for (SocialAccount acc : activity.targets) {
                            final long expiresAt = acc.getExpiresAt();

                            // any scheduled time more than ten minutes before expiry
                            boolean scheduledBeforeExpiry = false;
                            // A target counts as scheduled before expiry if any slot is more than
                            // 600000 ms before its expiry, so a slot five minutes before expiry
                            // alone puts the target in the set.
                            for (Calendar time : activity.scheduleTimes)
                                if (time.getTime().getTime() + 600000 < expiresAt) {
                                    scheduledBeforeExpiry = true;
                                    break;
                                }

                            boolean shouldRemove;
                            if (scheduledBeforeExpiry) {
                                // Among targets with a usable slot, Facebook is added unless a
                                // cached Facebook account holds the current unexpired token,
                                // Twitter is always added, and every other network is kept out.
                                switch (acc.getNetwork()) {
                                    case FACEBOOK: {
                                        shouldRemove = true;
                                        final AccessToken currentToken = FacebookKt.getCurrentToken();

                                        if (currentToken != null && !currentToken.isExpired()) {
                                            for (SocialAccount other : accounts)
                                                if (other.getNetwork() == acc.getNetwork() && Objects.equals(other.getToken(), FacebookKt.getCurrentToken().getToken())) {
                                                    shouldRemove = false;
                                                    break;
                                                }
                                        }
                                        break;
                                    }
                                    case TWITTER:
                                        shouldRemove = true;
                                        break;
                                    default:
                                        shouldRemove = false;
                                        break;
                                }
                            } else
                                shouldRemove = true;

                            if (shouldRemove)
                                removedTargets.add(acc);
                        }
                    }

                    // Only Twitter targets with a session id are passed on; others in the set are
                    // still counted as removed but are not reauthenticated here.
                    if (!activity.removedTargets.isEmpty()) {
                        final LinkedHashSet twitterTargets = new LinkedHashSet();

                        for (SocialAccount acc : activity.removedTargets)
                            if (acc.getNetwork() == App.TWITTER && acc.getSessionId() != null)
                                twitterTargets.add(acc);

                        // The progress bar's maximum equals the number of Twitter accounts, for
                        // example 3 steps for 3 accounts; a missing dialog or progress view just
                        // leaves the bar unset.
                        if (!twitterTargets.isEmpty()) {
                            activity.showProgressDialog(ThemeUtils.getString(R.string.signing_in), null, false);
                            final Dialog dialog = activity.getDialog();
                            final ProgressBar progressBar;
                            if (dialog != null) {
                                final View progressView = dialog.findViewById(android.R.id.progress);
                                progressBar = progressView instanceof ProgressBar ? (ProgressBar) progressView : null;
                            } else
                                progressBar = null;
                            if (progressBar != null)
                                progressBar.setMax(twitterTargets.size());
                        }

                        // The async task runs with the post fields whenever the set is non-empty,
                        // even when no Twitter target qualified.
                        HelpersKt.doAsyncDefault(activity, new ReauthenticateAndScheduleAsync(twitterTargets, activity, caption, link, text));
                    } else if (UsageKt.isOffline(activity))
                        activity.setProcessing(false);
                    else
                        activity.schedulePost(caption, link, text);
                }

                return;
            }
        }
    }

    /**
     * Takes the target first and the action second, the reverse of the field declaration order.
     */
    public ClickHandler(Object target, int action) {
        super();
        this.action = action;
        this.target = target;
    }
}
