/*
 * Switches the print-order copies field between raw and formatted text as it gains and loses
 * focus. On focus the field shows the bare number for editing; on blur it parses the input, checks
 * it against the order's min and max copies and either shows an error, restores the plural label,
 * or logs the choice and updates the print order.
 */
package com.dorderio.app.activity.main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import kotlin.collections.MapsKt;
import com.dorderio.app.widget.EditTextWithOnBack;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import app.util.ThemeUtils;
import com.dorderio.core.util.Logger2;
import app.resources.ViewIds;
import app.model.PrintOrder;
import app.billing2.AnalyticsLogger;

import kotlin.Pair;

public final class CopiesFocusListener implements View.OnFocusChangeListener {
    public final OrderPrintActivity activity;

    public CopiesFocusListener(OrderPrintActivity activity) {
        this.activity = activity;
    }

    @Override public final void onFocusChange(View it, boolean hasFocus) {
        OrderPrintActivity orderActivity = this.activity;
        if (hasFocus) {
            TextView copiesView = (EditTextWithOnBack) orderActivity.findCachedView(ViewIds.etCopies);
            PrintOrder printOrder = orderActivity.getPrintOrder();
            Integer copies;
            String copiesText;
            // With no order or no copy count the field is cleared.
            if (printOrder != null && (copies = printOrder.getCopies()) != null)
                copiesText = copies.toString();
            else
                copiesText = null;
            copiesView.setText(copiesText);
            return;
        }

        Activity activity = ThemeUtils.getActivity(it.getContext());
        // A blur from a missing or destroyed activity is ignored.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        ThemeUtils.hideKeyboard(activity, it);
        int etCopies = ViewIds.etCopies;
        Number copies = HelpersKt.parseInteger(HelpersKt.trimmedText((EditTextWithOnBack) orderActivity.findCachedView(etCopies)));
        // Text that does not parse as an integer is left as typed, with no error.
        if (copies == null) return;
        int nCopies = copies.intValue();

        // Without a print order there are no limits to check. Example: with min 1 and max 100,
        // typing 150 shows the choose-between-1-and-100 error and keeps the typed text.
        boolean outsideAllowedRange = orderActivity.getPrintOrder() != null
                && (nCopies < orderActivity.getPrintOrder().getMinCopies() || nCopies > orderActivity.getPrintOrder().getMaxCopies());
        if (outsideAllowedRange) {
            Logger2.setErrorText((EditTextWithOnBack) orderActivity.findCachedView(etCopies), ThemeUtils.formatString(R.string.please_choose_between_d1_and_d2, new Object[]{orderActivity.getPrintOrder().getMinCopies(), orderActivity.getPrintOrder().getMaxCopies()}));
            return;
        }

        PrintOrder currentOrder = orderActivity.getPrintOrder();
        Integer currentCopies;
        boolean copiesUnchanged = currentOrder != null && (currentCopies = currentOrder.getCopies()) != null && nCopies == currentCopies.intValue();
        // Re-entering the current count only restores the plural label, such as 5 copies, with no
        // update or analytics event; a missing current count counts as a change.
        if (copiesUnchanged) {
            ((EditTextWithOnBack) orderActivity.findCachedView(etCopies)).setText(ThemeUtils.getQuantityString(R.plurals.p_copies, nCopies));
        } else {
            AnalyticsLogger.logEvent("Selected print copies", MapsKt.mapOf(new Pair<>("option", String.valueOf(nCopies))), true, true);
            Logger2.clearError((EditTextWithOnBack) orderActivity.findCachedView(etCopies));
            PrintOrder printOrder = orderActivity.getPrintOrder();
            if (printOrder != null) {
                orderActivity.updatePrintOrder(printOrder, false, new OrderPrintActivityUpdateCopies(nCopies));
            }
        }
    }
}
