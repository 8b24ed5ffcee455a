/*
 * Dialog button callback, private to this file, that opens the feedback form with logging on and
 * size-inconsistency contact data.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import com.dorderio.app.utilities.showFeedbackForm

private class OrderPrintActivityContactSupportSize(val activity: OrderPrintActivity) : ((DialogInterface) -> Unit) {
    override fun invoke(p1: DialogInterface) {
        activity.showFeedbackForm(log = true, data = OrderPrintActivityContactForSizeInconsistency(activity))
    }
}
