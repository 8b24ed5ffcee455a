package com.dorderio.app.fragments.tour;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorderio.app.utilities.SupportKt;
import com.dorderio.core.activity.ToolbarActivity;

import app.search.FragmentUtils;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;


/**
 * Click handler for the rating dialog that files a PDF report carrying the chosen rating.
 */
public final class BadPdfFeedbackListener implements View.OnClickListener {


    public final RateExperience rateExperience;
    public final int rating;
    public final AlertDialog dialog;

    public BadPdfFeedbackListener(RateExperience rateExperience, int i, AlertDialog alertDialog) {
        this.rateExperience = rateExperience;
        this.rating = i;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        RateExperience this$0 = this.rateExperience;
        int $rating = this.rating;
        AlertDialog this_run = this.dialog;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(this_run, "$this_run");
        ToolbarActivity activity = FragmentUtils.getToolbarActivity(this$0);
        // With no hosting toolbar activity the click does nothing: no report is sent and the
        // dialog is left as it is.
        if (activity != null) {
            // The subject combines the screen name with the star rating, and the report is tagged
            // "bad PDF"; the callback receives the dialog that was shown.
            SupportKt.sendPdfReport(activity, FragmentUtils.getScreenName(this$0) + " rated " + $rating, new String[]{ "bad PDF" }, () -> {
                // The question is closed once the report has been sent.
                this_run.dismiss();
                return Unit.INSTANCE;
            });
        }
    }
}
