/*
 * Dialog click action that passes the bound user to TeamActivity.revokeInvitation, ignoring the
 * dialog itself.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import app.model.User

internal class RemoveTeamUser(private val activity: TeamActivity, private val item: User) : (@ParameterName("dialog") DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.revokeInvitation(item)
    }
}
