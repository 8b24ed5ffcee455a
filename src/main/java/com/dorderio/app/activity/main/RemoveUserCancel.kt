/*
 * Cancel action with no effect, used as RemoveUserConfirm's negative button.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface

internal object RemoveUserCancel : (@ParameterName("dialog") DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = Unit
}
