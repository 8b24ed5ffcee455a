/*
 * Click handler for the team list row at the given position.
 */
package com.dorderio.app.activity.main

import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompatMessage
import com.dorderio.core.util.showAlertDialog
import app.util.ThemeUtils

class ViewHolderItemClick(private val activity: TeamActivity) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val item = activity.items[position]
        // Non-admins are revoked at once; admins first get a warning that they will lose their
        // benefits, and no dialog is shown while the activity is finishing.
        if (!item.isAdmin())
            activity.revokeInvitation(item)
        else if (!activity.isFinishing)
            // Without a nickname the memberId is shown, so memberId 42 appears as "42".
            showAlertDialog(activity.alertCompatMessage(ThemeUtils.formatString(R.string.s_will_lose_access_to_all_pro_plus_benefits_and_all_your_shared_designs, item.nickname ?: item.memberId.toString()), ThemeUtils.getString(R.string.are_you_sure_q), RemoveUserConfirm(activity, item)))
    }
}
