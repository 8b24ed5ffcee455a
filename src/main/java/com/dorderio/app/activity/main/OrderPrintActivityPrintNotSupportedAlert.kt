/*
 * Builds the buttons of the alert shown when selected pages cannot be printed: OK always, plus
 * either an auto-fix button or a button to contact support by email.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R
import app.billing2.Defaults
import app.util.ThemeUtils.formatString
import kotlin.jvm.internal.Ref

private class OrderPrintActivityPrintNotSupportedAlert(
    val canAutoFix: Boolean,
    val autofixing: Ref.BooleanRef,
    val activity: OrderPrintActivity,
    val unsupportedSelectedPages: List<Int>
) : ((AlertBuilder<DialogInterface>) -> Unit) {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.positiveButton(android.R.string.ok, OrderPrintActivityPrintNotSupportedOk)
        // The third button depends on canAutoFix, and only the auto-fix handler receives the
        // shared autofixing holder and the page list.
        if (canAutoFix)
            alert.neutralButton(R.string.auto_fix, OrderPrintActivityAutoFixUnsupportedPages(activity, unsupportedSelectedPages, autofixing))
        else
            alert.negativeButton(formatString(R.string.contact_s, Defaults.supportEmail), OrderPrintActivityContactSupportDialog(activity))
    }
}
