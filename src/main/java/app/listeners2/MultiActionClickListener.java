/*
 * Dispatches a click to one of seven actions by code, casting the untyped receiver and argument in
 * each branch, so each code must be built with matching objects. Codes 0 and 1 drive upgrade
 * purchases, 2 forwards a menu item to the main activity's options handler, and 3 applies a
 * privacy choice picked in a dialog. Code 4 reports an asset tap, while 5 and the default select a
 * row in a Stripe adapter using the holder's current binding position.
 */
package app.listeners2;

import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dorderio.app.activity.UpgradeActivity;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.app.activity.main.ProjectSettingsActivity;
import com.dorderio.app.fragments.tour.PlaceholderAssetSetup;
import com.dorderio.app.utilities.SubscriptionIab;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.stripe.android.view.AddPaymentMethodListAdapter;
import com.stripe.android.view.PaymentMethodsAdapter;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final Object receiver;
    public final Object argument;

    public MultiActionClickListener(Object receiver, Object argument, int action) {
        this.action = action;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                UpgradeActivity upgradeActivity = (UpgradeActivity) this.receiver;
                View bUpgradeMonthly = (View) this.argument;
                // With the alternative plan unselected, a tap subscribes to yearly at once.
                // Otherwise this first tap only switches the selection back: it elevates the
                // tapped view, lowers the monthly button and refreshes prices, so a second tap is
                // needed to subscribe.
                if (!upgradeActivity.getAlternativeSelected()) {
                    upgradeActivity.subscribeToYearly();
                    return;
                }
                upgradeActivity.setAlternativeSelected(false);
                UpgradeActivity.setSelectedElevated(view, true);
                UpgradeActivity.setSelectedElevated(bUpgradeMonthly, false);
                upgradeActivity.refreshPrices();
                return;
            case 1:
                UpgradeActivity payingActivity = (UpgradeActivity) this.receiver;
                String product = (String) this.argument;
                payingActivity.onPayClicked(product);
                return;
            case 2:
                MainActivity mainActivity = (MainActivity) this.receiver;
                MenuItem it = (MenuItem) this.argument;
                mainActivity.onOptionsItemSelected(it);
                return;
            case 3:
                AlertDialog dialog = (AlertDialog) this.receiver;
                ProjectSettingsActivity settingsActivity = (ProjectSettingsActivity) this.argument;
                // The dialog is dismissed first. The flags then follow the tapped button's id:
                // bPublic sets public only, bTeam sets team-shared only, and any other id clears
                // both.
                HelpersKt.dismissSafely(dialog);
                settingsActivity.setPublic(view.getId() == R.id.bPublic);
                settingsActivity.setTeamShared(view.getId() == R.id.bTeam);
                // Labels are refreshed after both flags are written, so they show the final
                // combination.
                settingsActivity.updatePrivacyLabels();
                return;
            case 4:
                PlaceholderAssetSetup.onAssetClicked(view, (PlaceholderAssetSetup) this.receiver, (String) this.argument);
                return;
            case 5:
                // Stripe's bank list: the tapped row becomes the selected bank.
                ((AddPaymentMethodListAdapter) this.receiver).setSelectedPosition(((RecyclerView.ViewHolder) this.argument).getBindingAdapterPosition());
                return;
            default:
                // Stripe's payment method list: the tapped method is chosen, as the adapter's own
                // row click does. That method is internal to Stripe (synthetic in its jar, so javac
                // cannot call it by name), hence the reflective call.
                PaymentMethodsAdapter adapter = (PaymentMethodsAdapter) this.receiver;
                try {
                    // The method is looked up by name on each click, so if the library renames it,
                    // getMethod throws NoSuchMethodException.
                    PaymentMethodsAdapter.class.getMethod("onPositionClicked$payments_core_release", int.class)
                            .invoke(adapter, ((RecyclerView.ViewHolder) this.argument).getBindingAdapterPosition());
                } catch (ReflectiveOperationException e) {
                    // Any reflective failure surfaces as an unchecked IllegalStateException thrown
                    // from the click handler. This includes an exception raised inside the adapter
                    // method, which arrives wrapped as InvocationTargetException.
                    throw new IllegalStateException(e);
                }
                return;
        }
    }
}
