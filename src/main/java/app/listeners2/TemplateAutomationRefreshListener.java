/*
 * Gives a template automation screen a back action and a refresh action chosen by a code: 0 saves
 * the current page's progress and then moves to the previous page, and any other value calls
 * refresh on the activity.
 */
package app.listeners2;

import android.view.View;

import com.dorderio.app.activity.TemplateAutomationActivity;
import com.dorderio.core.base.Pager;

public final class TemplateAutomationRefreshListener implements View.OnClickListener {
    public final int action;
    public final TemplateAutomationActivity activity;

    public TemplateAutomationRefreshListener(TemplateAutomationActivity templateAutomationActivity, int action) {
        this.action = action;
        this.activity = templateAutomationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TemplateAutomationActivity pagingActivity = this.activity;
                // Saving comes before previousPage so the save runs while the current page is
                // still the one shown.
                pagingActivity.savePageProgress();
                pagingActivity.previousPage();
                return;
            // Any code other than 0, not only 1, triggers a refresh.
            default:
                TemplateAutomationActivity refreshingActivity = this.activity;
                refreshingActivity.refresh();
                return;
        }
    }
}
