/*
 * Runs one of four upgrade-screen actions by code. Codes 0 and 1 open in-app paths, one to the PDF
 * import tab and one to the printable formats listing. Code 2 scrolls down by the overview
 * section's height. Any other code starts a monthly subscription, or a weekly one when the
 * activity says weekly should replace monthly.
 */
package app.listeners2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorderio.app.BottomTab;
import com.dorderio.app.activity.UpgradeActivity;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.SubscriptionIab;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;

import app.resources.ViewIds;

public final class UpgradeClickListener implements View.OnClickListener {
    public final int action;
    public final UpgradeActivity activity;

    public UpgradeClickListener(UpgradeActivity upgradeActivity, int action) {
        this.action = action;
        this.activity = upgradeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                UpgradeActivity importActivity = this.activity;
                App app = App.DORDERIO;
                StringBuilder path = new StringBuilder("tab/");
                // The path is "tab/" followed by whatever HelpersKt.enumName returns for
                // IMPORT_PDF.
                path.append(HelpersKt.enumName(BottomTab.IMPORT_PDF));
                UtilsKt.openInApp(importActivity, app, path.toString(), true);
                return;
            case 1:
                UpgradeActivity printActivity = this.activity;
                UtilsKt.openInApp(printActivity, App.DORDERIO, "format?format_id=PRINTABLE_FORMATS", true);
                return;
            case 2:
                UpgradeActivity scrollingActivity = this.activity;
                ScrollView scrollView = scrollingActivity.getScrollView();
                // Without a scroll view the tap does nothing.
                if (scrollView == null) {
                    return;
                }
                LinearLayout linearLayout = (LinearLayout) scrollingActivity.getCachedView(ViewIds.llOverview);
                // The target y is the overview layout's height, so an overview 800 px tall scrolls
                // to y 800; this clears the overview only when it starts at the top of the scroll
                // content.
                scrollView.smoothScrollTo(0, linearLayout.getHeight());
                return;
            default:
                UpgradeActivity subscribingActivity = this.activity;
                // The activity decides whether weekly replaces monthly; the listener only picks
                // the matching subscribe call.
                if (subscribingActivity.shouldReplaceMonthlyWithWeekly()) {
                    subscribingActivity.subscribeToWeekly();
                    return;
                } else {
                    subscribingActivity.subscribeToMonthly();
                    return;
                }
        }
    }
}
