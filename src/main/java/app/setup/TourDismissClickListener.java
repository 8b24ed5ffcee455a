/*
 * Click handler for the rate dialog. Kind 0 dismisses it without submitting; any other kind
 * submits with code 3 and false.
 */
package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.RateApp;

public final class TourDismissClickListener implements View.OnClickListener {
    public final int kind;
    public final RateApp tour;

    public TourDismissClickListener(RateApp rateAppDialog, int i) {
        this.kind = i;
        this.tour = rateAppDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.tour.dismiss();
                break;
            default:
                this.tour.submit(3, false);
                break;
        }
    }
}
