/*
 * Fills an alert with two choices for a team member: the positive button, labelled with the name,
 * invites them through ContactInviteSend, and the negative one removes them through
 * RemoveTeamUser.
 */
package com.dorderio.app.activity.main

import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R
import app.model.User
import app.util.ThemeUtils

internal class ContactOptionsDialog(
    private val name: String,
    private val item: User,
    private val activity: TeamActivity
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(build: AlertBuilder<*>) {
        build.positiveButton(ThemeUtils.formatString(R.string.contact_s, name), ContactInviteSend(activity, item))
        build.negativeButton(com.stripe.android.R.string.remove, RemoveTeamUser(activity, item))
    }
}
