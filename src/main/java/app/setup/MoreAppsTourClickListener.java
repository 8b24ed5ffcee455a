/*
 * Click handler for the tour's app-ad views, where kind chooses the action. Kind 0 launches the
 * DORDERIO app through the hosting activity. Any other kind reads the ad from the tour and logs an
 * "App ad click" event with an id and a url. It then either opens the SETUP_LEAD dialog in the
 * toolbar activity or starts a VIEW intent for the ad link.
 */
package app.setup;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.billing2.AnalyticsLogger;
import app.search.AppUtils;
import app.search.FragmentUtils;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.fragments.tour.MoreAppsTour;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.HelpersKt;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.MapsKt;

public final class MoreAppsTourClickListener implements View.OnClickListener {
    public final int kind;
    public final MoreAppsTour tour;

    public MoreAppsTourClickListener(MoreAppsTour moreAppsTour, int i) {
        this.kind = i;
        this.tour = moreAppsTour;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                FragmentActivity activity = tour.getActivity();
                // If the tour is no longer attached to an activity, the click does nothing.
                if (activity != null) {
                    UtilsKt.launchApp(activity, App.DORDERIO, null, false);
                }
                break;
            }
            default: {
                App app = tour.ad.findApp();
                String url = tour.ad.getLink();
                // The link is checked before anything is logged. An ad with no link therefore
                // throws and neither logs nor navigates, even on the WE_BRAND path that never
                // opens the link.
                Intrinsics.checkNotNull(url);
                AnalyticsLogger logger = AnalyticsLogger.INSTANCE;
                Pair[] pairs = new Pair[2];
                String id = tour.ad.getId();
                // Falls back to the ad name when it has no id. A null name then fails the check
                // and throws.
                if (id == null) {
                    id = tour.ad.getName();
                    Intrinsics.checkNotNull(id);
                }
                pairs[0] = new Pair<>("id", id);
                // For WE_BRAND the logged url is the SETUP_LEAD screen's name rather than the
                // link, matching where this click goes below.
                pairs[1] = new Pair<>("url", app == App.WE_BRAND ? HelpersKt.getName(DialogScreen.SETUP_LEAD) : url);
                AnalyticsLogger.track(logger, "App ad click", MapsKt.mapOf(pairs), 12);
                if (app == App.WE_BRAND) {
                    // This ad opens the lead setup screen inside the app instead of a link
                    ToolbarActivity activity = FragmentUtils.getToolbarActivity(tour);
                    // A fragment not hosted in a toolbar activity gets no dialog, though the click
                    // is still logged.
                    if (activity != null) {
                        activity.showDialog(DialogScreen.SETUP_LEAD);
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", AppUtils.parseUri(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    tour.startActivity(intent);
                }
                break;
            }
        }
    }
}
