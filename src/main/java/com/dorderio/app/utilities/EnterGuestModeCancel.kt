/*
 * No-op handler used as the guest-mode dialog's cancel action.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

internal object EnterGuestModeCancel : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
