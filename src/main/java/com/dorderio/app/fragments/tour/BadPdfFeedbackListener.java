/*
 * Handles a click on a dialog's bad-PDF option by sending a PDF report for the current screen,
 * then dismissing the dialog from the report's completion callback. The fragment, the rating and
 * the dialog are fixed at construction.
 */
package com.dorderio.app.fragments.tour;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorderio.app.utilities.SupportKt;
import com.dorderio.core.activity.ToolbarActivity;

import app.search.FragmentUtils;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;


public final class BadPdfFeedbackListener implements View.OnClickListener {


    public final RateExperience rateExperience;
    public final int rating;
    public final AlertDialog dialog;

    public BadPdfFeedbackListener(RateExperience rateExperience, int rating, AlertDialog alertDialog) {
        this.rateExperience = rateExperience;
        this.rating = rating;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        RateExperience rateExperience = this.rateExperience;
        int rating = this.rating;
        AlertDialog dialog = this.dialog;
        Intrinsics.checkNotNullParameter(rateExperience, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$this_run");
        // Without a toolbar activity no report is sent and the dialog stays open.
        ToolbarActivity activity = FragmentUtils.getToolbarActivity(rateExperience);
        if (activity != null) {
            // The message joins screen name and rating, so a screen named Home rated 2 gives "Home
            // rated 2"; the single tag is "bad PDF".
            SupportKt.sendPdfReport(activity, FragmentUtils.getScreenName(rateExperience) + " rated " + rating, new String[]{ "bad PDF" }, () -> {
                // The question is closed once the report has been sent.
                dialog.dismiss();
                return Unit.INSTANCE;
            });
        }
    }
}
