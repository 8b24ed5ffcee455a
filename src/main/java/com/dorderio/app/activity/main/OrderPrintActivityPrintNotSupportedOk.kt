/*
 * Shared singleton handler for that OK button, taking no action on the dialog it receives.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

/**
 * Handler for the OK button of the unsupported-print alert; does nothing.
 */
internal object OrderPrintActivityPrintNotSupportedOk : ((DialogInterface) -> Unit) {
    override fun invoke(p1: DialogInterface) {}
}
