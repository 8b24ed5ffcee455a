/*
 * Dialog callback that does nothing; it serves as the Wait button handler.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

object NoOpDismissListener : (DialogInterface) -> Unit {
    override fun invoke(p1: DialogInterface) = Unit
}
