package app.listeners2;

import android.view.View;
import android.widget.ScrollView;

import com.dorderio.app.BottomTab;
import com.dorderio.app.activity.UpgradeActivity;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.HelpersKt;

/**
 * Click handler for UpgradeActivity buttons. Action 0 opens the in-app create tab, and any other
 * value scrolls the activity's scroll view to the bottom.
 */
public final class UpgradeScrollListener implements View.OnClickListener {
    public final int action;
    public final UpgradeActivity activity;

    public UpgradeScrollListener(UpgradeActivity upgradeActivity, int action) {
        this.action = action;
        this.activity = upgradeActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                UpgradeActivity createActivity = this.activity;
                App app = App.DORDERIO;
                // The path is "tab/" followed by the enum name of BottomTab.CREATE.
                StringBuilder path = new StringBuilder("tab/");
                path.append(HelpersKt.enumName(BottomTab.CREATE));
                UtilsKt.openInApp(createActivity, app, path.toString(), true);
                return;
            default:
                UpgradeActivity scrollingActivity = this.activity;
                ScrollView scrollView = scrollingActivity.getScrollView();
                // Returns without doing anything when the activity has no scroll view.
                if (scrollView == null) {
                    return;
                }
                // Moves to the bottom of the content.
                scrollView.fullScroll(View.FOCUS_DOWN);
                return;
        }
    }
}
