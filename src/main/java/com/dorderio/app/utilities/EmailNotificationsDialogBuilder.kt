/*
 * Sets up an alert with two buttons. The positive button starts the profile editing screen from
 * the given activity, and the skip button's handler does nothing.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder
import android.app.Activity
import com.dorderio.certificates.R

internal class EmailNotificationsDialogBuilder(private val activity: Activity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        builder.positiveButton(R.string.go_to_profile, GoToProfileClick(activity))
        builder.negativeButton(R.string.skip, SkipClick)
    }
}
