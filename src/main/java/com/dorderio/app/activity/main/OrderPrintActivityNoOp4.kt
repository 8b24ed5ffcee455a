/*
 * Dialog callback with an empty body, so a click runs no code.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

private object OrderPrintActivityNoOp4 : ((DialogInterface) -> Unit) {
    override fun invoke(p1: DialogInterface) {}
}
