/*
 * Routes a button click to one of six activity screens, chosen by the id fixed at construction and
 * cast from the single stored activity. Cases 0 to 4 go to AvailableCreditActivity,
 * CreditPacksActivity, DowngradeActivity, PdfImportActivity and UnlockSchedulerActivity; any other
 * id goes to UpgradeOfferActivity. The local flag starts true and is reused by the credit-label,
 * comment-check and font-check branches. Intrinsics.checkNotNullParameter throws a
 * NullPointerException if the cast activity is null.
 */
package com.dorderio.app.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import com.dorderio.app.model.StockMedia;
import com.dorderio.app.network.FirestarterK;
import com.dorderio.app.network.MethodType;
import com.dorderio.app.utilities.CreditsIab;
import com.dorderio.app.utilities.SupportKt;
import com.dorderio.app.utilities.EntitlementCallsKt;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.dorderio.core.view.TextInputEditText;

import app.util.Prefs;
import app.util.ThemeUtils;

import kotlin.jvm.internal.Intrinsics;
import com.dorderio.core.util.Logger2;

import app.resources.ViewIds;
import app.resources.EnvironmentConfig;

public final class ActivityClickListener2 implements View.OnClickListener {
    // Selects which activity's click handler runs
    public final int lambdaId;
    /**
     * Holds the screen whose handler runs; its concrete class must match what the chosen case
     * casts to, or onClick throws a ClassCastException.
     */
    public final ToolbarActivity activity;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean flag = true;
        switch (this.lambdaId) {
            case 0:
                AvailableCreditActivity availableCreditActivity = (AvailableCreditActivity) this.activity;
                int noValue = AvailableCreditActivity.NO_VALUE;
                Intrinsics.checkNotNullParameter(availableCreditActivity, "this$0");
                // When the required credit is zero the click does nothing.
                if (availableCreditActivity.getRequiredCredit() != 0) {
                    StockMedia licenseable = availableCreditActivity.getLicenseable();
                    String contentType;
                    // The label follows the first match: a licenseable gives "Use paid " plus its
                    // content type passed through toLowerUs, or "image" when the type is null; a
                    // template gives "Pick premium template"; a non-PDF or absent project gives
                    // "More credit". A PDF project with getRawPdf false gives "Download PDF",
                    // otherwise "Import PDF". Example: no licenseable, no template, a PDF project
                    // with getRawPdf false gives "Download PDF".
                    String label = availableCreditActivity.getLicenseable() != null ? "Use paid " + ((licenseable == null || (contentType = licenseable.getContentType()) == null) ? "image" : HelpersKt.toLowerUs(contentType)) : availableCreditActivity.getTemplate() != null ? "Pick premium template" : !((availableCreditActivity.getProject() == null || !availableCreditActivity.getProject().isPdf()) ? false : true) ? "More credit" : ((availableCreditActivity.getProject() == null || availableCreditActivity.getProject().getRawPdf()) ? false : flag) ? "Download PDF" : "Import PDF";
                    UtilsKt.buyCredit(availableCreditActivity, 0, label);
                    return;
                }
                return;
            case 1:
                CreditPacksActivity creditPacksActivity = (CreditPacksActivity) this.activity;
                Intrinsics.checkNotNullParameter(creditPacksActivity, "this$0");
                creditPacksActivity.buySelectedProduct();
                return;
            case 2:
                DowngradeActivity downgradeActivity = (DowngradeActivity) this.activity;
                int defaultValue = DowngradeActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(downgradeActivity, "this$0");
                // RadioGroup reports -1 when no button is checked, so a click without a chosen
                // reason only shows a toast.
                if (((RadioGroup) downgradeActivity.getCachedView(ViewIds.rgReason)).getCheckedRadioButtonId() < 0) {
                    ToasterKt.showToastRes(downgradeActivity, R.string.please_select_a_reason);
                    return;
                }
                // Only the "Other" reason requires comments; there, the flag becomes false when
                // the trimmed text is non-empty, and an empty field gets an inline error.
                if (((RadioGroup) downgradeActivity.getCachedView(ViewIds.rgReason)).getCheckedRadioButtonId() == R.id.rbOther) {
                    int commentsId = ViewIds.etComments;
                    TextInputEditText commentsField = (TextInputEditText) downgradeActivity.getCachedView(commentsId);
                    Intrinsics.checkNotNullExpressionValue(commentsField, "etComments");
                    if (HelpersKt.trimmedText(commentsField).length() != 0) {
                        flag = false;
                    }
                    if (flag) {
                        TextInputEditText commentsErrorField = (TextInputEditText) downgradeActivity.getCachedView(commentsId);
                        Intrinsics.checkNotNullExpressionValue(commentsErrorField, "etComments");
                        Logger2.showError(commentsErrorField, R.string.must_not_be_empty);
                        return;
                    }
                }
                ThemeUtils.hideKeyboard(downgradeActivity, null);
                // The progress dialog is made non-cancellable by outside touch or back press while
                // the cancellation is sent.
                downgradeActivity.showOrUpdateProgress(R.string.processing, null, true);
                Dialog dialog = downgradeActivity.getDialog();
                if (dialog != null) {
                    dialog.setCanceledOnTouchOutside(false);
                }
                Dialog progressDialog = downgradeActivity.getDialog();
                if (progressDialog != null) {
                    progressDialog.setCancelable(false);
                }
                // initLastCancelledTimes runs only while this user pref is false.
                if (!Prefs.getBoolean(UsageKt.getUserPrefs(), "prefsKeyCancelledInApp")) {
                    SupportKt.initLastCancelledTimes();
                }
                int commentsId = ViewIds.etComments;
                TextInputEditText commentsField = (TextInputEditText) downgradeActivity.getCachedView(commentsId);
                Intrinsics.checkNotNullExpressionValue(commentsField, "etComments");
                Logger2.clearFocus(commentsField);
                // The reason sent is the checked button's entry name without its "rb" prefix
                String resourceEntryName = downgradeActivity.getResources().getResourceEntryName(((RadioGroup) downgradeActivity.getCachedView(ViewIds.rgReason)).getCheckedRadioButtonId());
                Intrinsics.checkNotNullExpressionValue(resourceEntryName, "resources.getResourceEnt\u2026son.checkedRadioButtonId)");
                // Example: an entry name of "rbPrice" yields "Price"; a name shorter than two
                // characters would throw StringIndexOutOfBoundsException.
                String reason = resourceEntryName.substring(2);
                Intrinsics.checkNotNullExpressionValue(reason, "this as java.lang.String).substring(startIndex)");
                TextInputEditText commentsView = (TextInputEditText) downgradeActivity.getCachedView(commentsId);
                Intrinsics.checkNotNullExpressionValue(commentsView, "etComments");
                // The trimmed comments are sent with every reason, so they may be an empty string.
                downgradeActivity.sendCancellation(reason, HelpersKt.trimmedText(commentsView).toString());
                return;
            case 3:
                PdfImportActivity pdfImportActivity = (PdfImportActivity) this.activity;
                Intrinsics.checkNotNullParameter(pdfImportActivity, "this$0");
                // Imports directly when isCautious is false or the user pref for all future PDF
                // font rights is set; otherwise font rights must be confirmed first.
                if (!EntitlementCallsKt.isCautious() || Prefs.getBoolean(UsageKt.getUserPrefs(), "prefsKeyHasAllFuturePdfFontsRights")) {
                    // The flag stays true, and is passed as the second argument, only when there
                    // are no missing and no unsafe fonts.
                    if (!(pdfImportActivity.getMissingFonts().isEmpty() && pdfImportActivity.getUnsafeFonts().isEmpty())) {
                        flag = false;
                    }
                    pdfImportActivity.startImport(false, flag, false);
                    return;
                }
                pdfImportActivity.confirmFontRightsAndImport();
                return;
            case 4:
                UnlockSchedulerActivity unlockSchedulerActivity = (UnlockSchedulerActivity) this.activity;
                Intrinsics.checkNotNullParameter(unlockSchedulerActivity, "this$0");
                UtilsKt.showUpgrade(unlockSchedulerActivity, "Unlock scheduler");
                return;
            default:
                // Every id other than 0 to 4 lands here, so the activity must be an
                // UpgradeOfferActivity.
                UpgradeOfferActivity upgradeOfferActivity = (UpgradeOfferActivity) this.activity;
                Intrinsics.checkNotNullParameter(upgradeOfferActivity, "this$0");
                // Records that the user reacted to the offer before the screen closes.
                upgradeOfferActivity.setReacted(true);
                upgradeOfferActivity.finish();
                return;
        }
    }

    /**
     * The id and activity must be paired consistently, since onClick casts by id without checking.
     */
    public ActivityClickListener2(ToolbarActivity activity, int lambdaId) {
        this.lambdaId = lambdaId;
        this.activity = activity;
    }
}
