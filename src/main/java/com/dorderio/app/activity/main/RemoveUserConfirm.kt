/*
 * Fills the confirmation alert shown before an admin is removed: confirming revokes the user
 * through RemoveTeamUser, and cancelling does nothing.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R
import app.model.User

internal class RemoveUserConfirm(private val activity: TeamActivity, private val item: User) : (AlertBuilder<*>) -> Unit {
    override fun invoke(build: AlertBuilder<*>) {
        build.positiveButton(R.string.remove_user, RemoveTeamUser(activity, item))
        build.negativeButton(android.R.string.cancel, RemoveUserCancel)
    }
}
