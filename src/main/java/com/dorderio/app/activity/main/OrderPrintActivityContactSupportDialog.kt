/*
 * Dialog button callback that opens the activity's feedback form with logging on, passing
 * size-inconsistency contact data.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import com.dorderio.app.utilities.showFeedbackForm

internal class OrderPrintActivityContactSupportDialog(val activity: OrderPrintActivity) : ((DialogInterface) -> Unit) {
    override fun invoke(p1: DialogInterface) {
        activity.showFeedbackForm(log = true, data = OrderPrintActivityContactForSizeInconsistency(activity))
    }
}
