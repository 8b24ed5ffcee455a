/*
 * Dialog button callback that has no effect of its own.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object PaymentDismissAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = Unit
}
