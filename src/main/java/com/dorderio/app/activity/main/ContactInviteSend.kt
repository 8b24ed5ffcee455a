/*
 * Dialog click action that starts a plain-text send intent inviting the given user, with their
 * invitation link as the body and their email, when known, as the recipient.
 */
package com.dorderio.app.activity.main

import android.content.DialogInterface
import android.content.Intent
import com.dorderio.app.utilities.isDorderioApp
import com.dorderio.app.utilities.isPdfEditorApp
import com.dorderio.app.utilities.isVideoEditorApp
import com.dorderio.certificates.R
import app.model.User
import app.util.ThemeUtils

internal class ContactInviteSend(private val activity: TeamActivity, private val item: User) : (@ParameterName("dialog") DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        val s = ThemeUtils.getString(R.string.your_invitation_to_join_dorderio)
        // In other app variants, "Studiora" is replaced in the subject regardless of case, with
        // the PDF or video editor name, or kept when neither variant applies.
        intent.putExtra(Intent.EXTRA_SUBJECT, if (isDorderioApp()) s else s.replace("Studiora", if (isPdfEditorApp()) ThemeUtils.getString(R.string.app_pdf_editor) else if (isVideoEditorApp()) ThemeUtils.getString(R.string.app_video_editor) else "Studiora", true))
        intent.putExtra(Intent.EXTRA_TEXT, item.invitationLink)
        // EXTRA_EMAIL takes an array, and without an email no recipient is set.
        item.email?.let { intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(it)) }
        activity.startActivity(intent)
    }
}
