/*
 * Reacts to the end of the Play in-app review flow by timing it from startTime. A failed task logs
 * the exception and opens the store listing instead. A run longer than one second is logged to
 * analytics as a displayed review. A quicker finish schedules a ReviewFlowCheck for this flowId
 * 500 ms later.
 */
package com.dorderio.app.utilities;

import android.app.Activity;

import app.billing2.AnalyticsLogger;
import com.dorderio.core.base.UiKt;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

import com.dorderio.core.util.Logger2;

public final class InAppReviewListener implements OnCompleteListener {
    public final long startTime;
    public final Activity activity;
    public final int flowId;

    @Override
    public final void onComplete(Task result) {
        long startTime = this.startTime;
        Activity activity = this.activity;
        int flowId = this.flowId;
        long ms = System.currentTimeMillis() - startTime;

        Logger2.log("launchReviewFlow finished in " + ms + "ms");
        if (result.getException() != null) {
            Exception e = result.getException();
            Logger2.logError(new Exception("launchReviewFlow failed with exception", e));

            UtilsKt.openStoreListing(activity);

        } else if (ms > 1000L) {
            // Took long enough that the review dialog was most likely shown
            AnalyticsLogger.INSTANCE.logEventSimple("In-app review displayed", true, true);
        } else {
            // Exactly 1000 ms or less lands here; for example, 300 ms leads to a check half a
            // second later on the same activity.
            UiKt.runDelayed(500L, new ReviewFlowCheck(flowId, activity));
        }
    }

    public InAppReviewListener(long startTime, Activity activity, int flowId) {
        this.startTime = startTime;
        this.activity = activity;
        this.flowId = flowId;
    }

}
