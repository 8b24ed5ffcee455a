/*
 * Routes a click to one of ten screen actions, chosen by the kind number given at construction,
 * with target holding the object that action works on. onClick casts target to the type that kind
 * expects, so pairing a kind with a target of another type fails with a ClassCastException at
 * click time. Kinds 0 to 8 each have their own branch, and any other value runs the schedule-post
 * branch. Each branch first rejects a null target, performs one action on it and returns.
 */
package com.dorderio.app.activity.main;

import android.view.View;

import app.billing2.AnalyticsLogger;

import com.dorderio.certificates.R;
import com.dorderio.core.util.AppCompatDialogsKt;
import com.dorderio.core.view.Switch;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import app.resources.ViewIds;

public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick; values 0 to 8 map to their own cases, and every other value,
     * negative ones included, falls to the default schedule-post case.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on; its runtime class must match kind, for example a
     * BottomSheetBehavior for kind 1 and a LoginActivity for kind 2.
     */
    public final Object target;

    public ActivityClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                DesignEditorActivity designEditorActivity = (DesignEditorActivity) this.target;
                int editorFlags = DesignEditorActivity.DEFAULT_FLAGS;
                // Throws if target is null, so every branch stops before touching the target; the
                // same check opens each case.
                Intrinsics.checkNotNullParameter(designEditorActivity, "this$0");
                // Records a positive PDF event, then shows a rate-us alert built from two string
                // resources, with ReportPdfAlert bound to the editor as its action.
                AnalyticsLogger.INSTANCE.logEventSimple("Good PDF", true, true);
                AppCompatDialogsKt.showAlertDialog(AppCompatDialogsKt.alertCompatResource(designEditorActivity, R.string.rate_us_5_stars_and_share_this_app, R.string.report_great_processing_experience, new ReportPdfAlert(designEditorActivity)));
                return;
            case 1:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
                int orderFlags = FormatOrderActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(bottomSheetBehavior, "$this_with");
                int state = bottomSheetBehavior.getState();
                // A click toggles between expanded and collapsed and leaves dragging, settling or
                // hidden sheets alone.
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                } else {
                    if (state != BottomSheetBehavior.STATE_COLLAPSED) {
                        return;
                    }
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    return;
                }
            case 2:
                LoginActivity loginActivity = (LoginActivity) this.target;
                Intrinsics.checkNotNullParameter(loginActivity, "this$0");
                loginActivity.login();
                return;
            case 3:
                OrderPrintAddressActivity orderPrintAddressActivity = (OrderPrintAddressActivity) this.target;
                Intrinsics.checkNotNullParameter(orderPrintAddressActivity, "this$0");
                // Opens the full address form and passes "user_action" as the source label.
                orderPrintAddressActivity.showFullAddressForm("user_action", false);
                return;
            case 4:
                OrderPrintDeliveryActivity orderPrintDeliveryActivity = (OrderPrintDeliveryActivity) this.target;
                int deliveryValue = OrderPrintDeliveryActivity.NONE;
                Intrinsics.checkNotNullParameter(orderPrintDeliveryActivity, "this$0");
                orderPrintDeliveryActivity.submitAddress();
                return;
            case 5:
                OrderPrintPaymentActivity orderPrintPaymentActivity = (OrderPrintPaymentActivity) this.target;
                Intrinsics.checkNotNullParameter(orderPrintPaymentActivity, "this$0");
                orderPrintPaymentActivity.submitAddress();
                return;
            case 6:
                ProjectSettingsActivity projectSettingsActivity = (ProjectSettingsActivity) this.target;
                Intrinsics.checkNotNullParameter(projectSettingsActivity, "this$0");
                ((Switch) projectSettingsActivity.findCachedView(ViewIds.sPublic)).setChecked(!((Switch) projectSettingsActivity.findCachedView(ViewIds.sPublic)).isChecked());
                return;
            case 7:
                ProjectViewHolder projectViewHolder = (ProjectViewHolder) this.target;
                Set<String> generatedPreviewIds = ProjectViewHolder.generatedPreviewIds;
                Intrinsics.checkNotNullParameter(projectViewHolder, "this$0");
                // Both flags are passed as false; the item reaches onOptionsClick only when the
                // holder's recycler implements ProjectCellDelegate, and otherwise the click has no
                // further effect.
                projectViewHolder.withProjectDetails(false, false, item -> {
                    if (projectViewHolder.getRecycler() instanceof ProjectViewHolder.ProjectCellDelegate)
                        ((ProjectViewHolder.ProjectCellDelegate) projectViewHolder.getRecycler()).onOptionsClick(item);
                    return kotlin.Unit.INSTANCE;
                });
                return;
            case 8:
                Registration registration = (Registration) this.target;
                Intrinsics.checkNotNullParameter(registration, "this$0");
                // Flips the terms-consent box, so a click on this view toggles consent just as
                // tapping the box would.
                registration.getTermsConsent().setChecked(!registration.getTermsConsent().isChecked());
                return;
            default:
                SchedulePostActivity schedulePostActivity = (SchedulePostActivity) this.target;
                Intrinsics.checkNotNullParameter(schedulePostActivity, "this$0");
                // The preview is rebuilt only when nothing is processing and the edit is outdated;
                // in every other state the click is ignored.
                if (schedulePostActivity.isProcessing() || !schedulePostActivity.isEditingOutdated()) {
                    return;
                }
                // The regenerate flag is set before the layout update and preview load that
                // follow, and the options menu is invalidated last so Android rebuilds it.
                schedulePostActivity.setRegenerateImage(true);
                schedulePostActivity.updatePreviewLayout(false);
                schedulePostActivity.loadPreview(false, false);
                schedulePostActivity.invalidateOptionsMenu();
                return;
        }
    }
}
