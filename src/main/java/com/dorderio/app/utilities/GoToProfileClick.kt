/*
 * Dialog click handler that starts EditProfileActivity from the stored activity and does not use
 * the dialog argument.
 */
package com.dorderio.app.utilities

import android.app.Activity
import android.content.DialogInterface
import com.dorderio.app.activity.main.EditProfileActivity
import helpers.openActivity

internal class GoToProfileClick(private val activity: Activity) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        activity.openActivity(EditProfileActivity::class.java)
    }
}
