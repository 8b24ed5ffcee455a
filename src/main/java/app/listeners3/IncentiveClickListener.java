/*
 * On click, runs the incentive's action against the main activity and then closes the navigation
 * drawer if it is open. The action runs first, while the drawer may still be showing.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.app.model.Incentive;

public final class IncentiveClickListener implements View.OnClickListener {
    public final Incentive incentive;
    public final MainActivity activity;

    public IncentiveClickListener(Incentive incentive, MainActivity mainActivity) {
        this.incentive = incentive;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        Incentive incentive = this.incentive;
        MainActivity mainActivity = this.activity;
        Incentive.execute(incentive, mainActivity);
        mainActivity.closeDrawerIfOpen();
    }
}
