package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.RateAppDialog;

/**
 * Kind 0 calls rate with 1, and any other kind with 4. The step-two and dismiss listeners pass 2,
 * 5 and 3.
 */
public final class TourStepOneClickListener implements View.OnClickListener {
    public final int kind;
    public final RateAppDialog tour;

    public TourStepOneClickListener(RateAppDialog rateAppDialog, int i) {
        this.kind = i;
        this.tour = rateAppDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                RateAppDialog.rate(this.tour, 1, false, 2);
                break;
            default:
                RateAppDialog.rate(this.tour, 4, false, 2);
                break;
        }
    }
}
