/*
 * Confirm callback for a removal dialog that ignores the dialog and calls
 * TeamActivity.removeFromTeam for the stored user.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import app.model.User

class TeamSharingRemoveConfirm(private val activity: TeamActivity, private val item: User) : Function1<DialogInterface, Unit> {
    override fun invoke(dlg: DialogInterface) {
        TeamActivity.removeFromTeam(activity, item)
    }
}
