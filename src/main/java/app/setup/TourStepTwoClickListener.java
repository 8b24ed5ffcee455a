/*
 * Click handler for the rate dialog's second step. Kind 0 submits code 2 with false. Any other
 * kind submits code 5 with true, the only shown submit call that passes true.
 */
package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.RateApp;

public final class TourStepTwoClickListener implements View.OnClickListener {
    public final int kind;
    public final RateApp tour;

    public TourStepTwoClickListener(RateApp rateAppDialog, int i) {
        this.kind = i;
        this.tour = rateAppDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.tour.submit(2, false);
                break;
            default:
                this.tour.submit(5, true);
                break;
        }
    }
}
