/*
 * Click handler for the rate dialog's first step. Kind 0 submits code 1 and any other kind submits
 * code 4, both passing false.
 */
package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.RateApp;

public final class TourStepOneClickListener implements View.OnClickListener {
    public final int kind;
    public final RateApp tour;

    public TourStepOneClickListener(RateApp rateAppDialog, int i) {
        this.kind = i;
        this.tour = rateAppDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.tour.submit(1, false);
                break;
            default:
                this.tour.submit(4, false);
                break;
        }
    }
}
