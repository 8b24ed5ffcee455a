/*
 * A dismiss listener that does nothing when the dialog closes.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object OnThemeDismissIgnored : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) { }
}
