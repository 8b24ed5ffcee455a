/*
 * Routes a click to one of four handlers picked by the action code fixed at construction. The
 * receiver and argument are untyped, and each branch casts them to the types its case expects, so
 * an action built with mismatched objects throws ClassCastException at click time. Code 0 records
 * a chosen credit pack and relabels the buy button with its price. Code 1 starts media picking for
 * a video part type, code 2 forwards a holder's position to a callback, and any other code hands
 * the click to Stripe's shipping method adapter.
 */
package app.listeners2;

import android.view.View;

import com.android.billingclient.api.SkuDetails;
import com.dorderio.app.activity.CreditPacksActivity;
import com.dorderio.app.fragments.editor.VideoParts;
import com.dorderio.app.model.VideoPart;
import com.dorderio.app.utilities.CreditsIab;
import com.dorderio.certificates.R;
import com.dorderio.core.base.recycler.RecyclerViewHolder;
import com.dorderio.core.view.Button;
import com.stripe.android.view.ShippingMethodAdapter;

import app.resources.ViewIds;
import app.util.ThemeUtils;
import kotlin.jvm.functions.Function1;

public final class ClickDispatcher implements View.OnClickListener {
    public final int action;
    public final Object receiver;
    public final Object argument;

    public ClickDispatcher(Object receiver, Object argument, int action) {
        this.action = action;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                CreditPacksActivity creditPacksActivity = (CreditPacksActivity) this.receiver;
                String product = (String) this.argument;
                // The selection is stored first because the price lookup below reads it back from
                // the activity to find the SKU details.
                creditPacksActivity.selectedProduct = product;
                Button button = (Button) creditPacksActivity.getViewById(ViewIds.bBuyCredit);
                // If the buy button is absent, only the relabel is skipped; the selection
                // animation still runs.
                if (button != null) {
                    String selectedProduct = creditPacksActivity.selectedProduct;
                    String priceString = creditPacksActivity.getPriceString(selectedProduct, (SkuDetails) creditPacksActivity.skuDetailsMap.get(selectedProduct), creditPacksActivity.getPaymentMethod());
                    button.setText(ThemeUtils.formatString(R.string.buy_for_s, new Object[]{priceString}));
                }
                creditPacksActivity.animateProductSelection();
                return;
            case 1:
                VideoParts videoParts = (VideoParts) this.receiver;
                VideoPart.Type type = (VideoPart.Type) this.argument;
                videoParts.pickMedia(-1, type);
                return;
            case 2:
                RecyclerViewHolder holder = (RecyclerViewHolder) this.receiver;
                Function1 onClick = (Function1) this.argument;
                Integer position = holder.getValidPosition();
                // When the holder has no valid position the click is dropped and the callback is
                // never invoked.
                if (position == null) {
                    return;
                }
                onClick.invoke(position);
                return;
            // Every code other than 0, 1 and 2 lands here, so the receiver must be a
            // ShippingMethodAdapter and the argument its view holder.
            default:
                ShippingMethodAdapter.a((ShippingMethodAdapter) this.receiver,
                        (ShippingMethodAdapter.ShippingMethodViewHolder) this.argument, view);
                return;
        }
    }
}
