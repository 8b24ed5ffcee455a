/*
 * The OK handler for the brand kit alert; invoking it has no effect.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

object AddedToBrandKitOkListener : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = Unit
}
