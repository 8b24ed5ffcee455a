/*
 * Dialog button callback that sets a shared auto-fixing flag before asking the activity to fix the
 * listed unsupported pages.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

private class OrderPrintActivityAutoFix4(val activity: OrderPrintActivity, val unsupportedSelectedPages: List<Int>, val autofixing: Ref.BooleanRef) : ((DialogInterface) -> Unit) {
    override fun invoke(p1: DialogInterface) {
        autofixing.element = true
        OrderPrintActivity.autoFixUnsupportedPages(activity, unsupportedSelectedPages)
    }
}
