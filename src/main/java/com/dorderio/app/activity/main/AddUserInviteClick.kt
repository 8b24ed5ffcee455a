/*
 * Triggers the holder's invite button as if clicked, reusing its click handling.
 */
package com.dorderio.app.activity.main

class AddUserInviteClick(private val holder: TeamActivity.AddUserViewHolder) : () -> Unit {
    override fun invoke() {
        holder.inviteButton.callOnClick()
    }
}
