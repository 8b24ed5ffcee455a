/*
 * Dialog callback whose body is empty, so a click runs no code.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

private object OrderPrintActivityIgnore4 : ((DialogInterface) -> Unit) {
    override fun invoke(p1: DialogInterface) {}
}
