package app.setup;

import android.view.View;

import com.dorderio.app.fragments.tour.RateAppDialog;

/**
 * Kind 0 dismisses the dialog, and any other kind calls rate with 3.
 */
public final class TourDismissClickListener implements View.OnClickListener {
    public final int kind;
    public final RateAppDialog tour;

    public TourDismissClickListener(RateAppDialog rateAppDialog, int i) {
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
                RateAppDialog.rate(this.tour, 3, false, 2);
                break;
        }
    }
}
