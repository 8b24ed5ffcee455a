package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.RateAppDialog;

/**
 * Kind 0 calls rate with 2, and any other kind with 5. The step-one and dismiss listeners pass 1,
 * 4 and 3.
 */
public final class TourStepTwoClickListener implements View.OnClickListener {
    public final int kind;
    public final RateAppDialog tour;

    public TourStepTwoClickListener(RateAppDialog rateAppDialog, int i) {
        this.kind = i;
        this.tour = rateAppDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                RateAppDialog.rate(this.tour, 2, false, 2);
                break;
            default:
                RateAppDialog.rate(this.tour, 5, false, 2);
                break;
        }
    }
}
