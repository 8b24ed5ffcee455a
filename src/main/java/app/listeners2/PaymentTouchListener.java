/*
 * One touch listener class serves three screens, chosen by the action code: 0 for UpgradeActivity,
 * 1 for BrandKitCompanyCategory, and any other value for LicensePayment. The receiver is cast to
 * match, so a receiver paired with the wrong code throws ClassCastException. Every branch acts
 * only on ACTION_UP, either opening the payment-methods dialog or showing the country picker.
 */
package app.listeners2;

import android.view.MotionEvent;
import android.view.View;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.UpgradeActivity;
import com.dorderio.app.fragments.tour.BrandKitCompanyCategory;
import com.dorderio.app.utilities.LicensePayment;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.fragment.DialogScreenFragment;

import kotlin.Pair;
import app.search.FragmentUtils;
import com.dorderio.core.util.FragmentArgs;

public final class PaymentTouchListener implements View.OnTouchListener {
    public final int action;
    public final Object receiver;

    public PaymentTouchListener(Object receiver, int action) {
        this.action = action;
        this.receiver = receiver;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action = this.action;
        // Defaults to consumed, so branches 0 and 1 swallow every event, down and move included,
        // even when they do nothing.
        boolean consumed = true;
        if (action != 0) {
            if (action != 1) {
                LicensePayment licensePayment = (LicensePayment) this.receiver;
                // Returning false here lets the view handle non-up events, and all events outside
                // offline mode, normally.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP || !licensePayment.isOfflineMode()) {
                    consumed = false;
                } else {
                    ToolbarActivity activity = licensePayment.getToolbarActivity();
                    if (activity != null) {
                        DialogScreenFragment fragment = DialogScreen.PAYMENT_METHODS.create();
                        Pair[] pairs = new Pair[2];
                        // The dialog's item argument is the receiver's hashCode boxed as a Long.
                        pairs[0] = new Pair<>("item", Long.valueOf(licensePayment.hashCode()));
                        // Only this branch passes argGooglePay.
                        pairs[1] = new Pair<>("argGooglePay", Boolean.TRUE);
                        FragmentArgs.withArgs(fragment, pairs);
                        activity.showDialogFragment(fragment, false);
                    }
                    // Runs even when no activity was found, so click listeners and accessibility
                    // still see a click for the touch.
                    view.performClick();
                }
            } else {
                BrandKitCompanyCategory category = (BrandKitCompanyCategory) this.receiver;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ToolbarActivity activity = FragmentUtils.getToolbarActivity(category);
                    if (activity != null) {
                        ToolbarActivity.showDialog(activity, DialogScreen.COUNTRY_PICKER);
                    }
                }
            }
        } else {
            UpgradeActivity upgradeActivity = (UpgradeActivity) this.receiver;
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                DialogScreenFragment fragment = DialogScreen.PAYMENT_METHODS.create();
                Pair[] pairs = new Pair[1];
                pairs[0] = new Pair<>("item", Long.valueOf(upgradeActivity.hashCode()));
                FragmentArgs.withArgs(fragment, pairs);
                upgradeActivity.showDialogFragment(fragment, false);
            }
        }
        return consumed;
    }
}
