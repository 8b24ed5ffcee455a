/*
 * Dialog callback that sets the shared ref and then runs OrderPrintActivity's auto-fix for the
 * unsupported pages it was built with; the dialog argument is not read.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

import kotlin.jvm.internal.Ref

internal class OrderPrintActivityAutoFixUnsupportedPages(val activity: OrderPrintActivity, val unsupportedSelectedPages: List<Int>, val autofixing: Ref.BooleanRef) : ((DialogInterface) -> Unit) {
    override fun invoke(p1: DialogInterface) {
        // Set the shared flag first so readers of the ref know the dialog closed through auto-fix.
        autofixing.element = true
        OrderPrintActivity.autoFixUnsupportedPages(activity, unsupportedSelectedPages)
    }
}
