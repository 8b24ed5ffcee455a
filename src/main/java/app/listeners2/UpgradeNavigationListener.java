/*
 * Runs one of five upgrade-screen actions by code. Codes 0 and 1 open the schedule and create tabs
 * in the app. Codes 2 and 3 start the annual plan, but 2 can switch to monthly. The default buys
 * whichever plan the screen has selected, falling back to weekly when the activity says weekly
 * replaces monthly.
 */
package app.listeners2;

import android.view.View;

import com.dorderio.app.BottomTab;
import com.dorderio.app.activity.UpgradeActivity;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.SubscriptionIab;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;

import app.util.Prefs;

public final class UpgradeNavigationListener implements View.OnClickListener {
    public final int action;
    public final UpgradeActivity activity;

    public UpgradeNavigationListener(UpgradeActivity upgradeActivity, int action) {
        this.action = action;
        this.activity = upgradeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                UpgradeActivity scheduleActivity = this.activity;
                App app = App.DORDERIO;
                // The path is "tab/" followed by HelpersKt.enumName of SCHEDULE; case 1 builds its
                // path the same way for CREATE.
                StringBuilder schedulePath = new StringBuilder("tab/");
                schedulePath.append(HelpersKt.enumName(BottomTab.SCHEDULE));
                UtilsKt.openInApp(scheduleActivity, app, schedulePath.toString(), true);
                return;
            case 1:
                UpgradeActivity createActivity = this.activity;
                App createApp = App.DORDERIO;
                StringBuilder createPath = new StringBuilder("tab/");
                createPath.append(HelpersKt.enumName(BottomTab.CREATE));
                UtilsKt.openInApp(createActivity, createApp, createPath.toString(), true);
                return;
            case 2:
                UpgradeActivity yearlyActivity = this.activity;
                // Monthly replaces yearly only when both the activity's check and the stored
                // preference hold. The preference is not read when the check is false, and check
                // true with the flag false still buys yearly.
                boolean replaceWithMonthly = yearlyActivity.shouldReplaceYearlyWithMonthly() ? Prefs.getBoolean(Prefs.getPreferences(null), "replaceInitialAnnualWithMonthlySubscription") : false;
                if (replaceWithMonthly) {
                    yearlyActivity.subscribeToMonthly();
                    return;
                } else {
                    yearlyActivity.subscribeToYearly();
                    return;
                }
            case 3:
                UpgradeActivity annualActivity = this.activity;
                // Unlike code 2, this always subscribes yearly, with no preference lookup.
                annualActivity.subscribeToYearly();
                return;
            default:
                UpgradeActivity selectedActivity = this.activity;
                // With the alternative unselected it buys yearly; with it selected, it buys weekly
                // when that replacement applies and otherwise monthly. Unlike code 0 of
                // MultiActionClickListener, every branch here subscribes on the first tap.
                if (!selectedActivity.getAlternativeSelected()) {
                    selectedActivity.subscribeToYearly();
                    return;
                } else if (selectedActivity.shouldReplaceMonthlyWithWeekly()) {
                    selectedActivity.subscribeToWeekly();
                    return;
                } else {
                    selectedActivity.subscribeToMonthly();
                    return;
                }
        }
    }
}
