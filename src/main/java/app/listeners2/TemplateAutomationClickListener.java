/*
 * Gives a template automation screen two click actions chosen by a code: 0 closes the activity
 * with finish, and any other value runs validateAndContinue with true.
 */
package app.listeners2;

import android.view.View;

import com.dorderio.app.activity.TemplateAutomationActivity;

public final class TemplateAutomationClickListener implements View.OnClickListener {
    public final int action;
    public final TemplateAutomationActivity activity;

    public TemplateAutomationClickListener(TemplateAutomationActivity templateAutomationActivity, int action) {
        this.action = action;
        this.activity = templateAutomationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TemplateAutomationActivity closingActivity = this.activity;
                closingActivity.finish();
                return;
            // Every code other than 0 takes this path, so an unexpected code validates and
            // continues rather than closing.
            default:
                TemplateAutomationActivity continuingActivity = this.activity;
                continuingActivity.validateAndContinue(true);
                return;
        }
    }
}
