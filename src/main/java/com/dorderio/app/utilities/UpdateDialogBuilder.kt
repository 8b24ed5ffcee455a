/*
 * Sets up an alert with two buttons. The update-now button's handler calls openApp on the
 * activity, and the update-later button's handler does nothing.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder
import android.app.Activity
import com.dorderio.certificates.R

internal class UpdateDialogBuilder(private val activity: Activity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        builder.positiveButton(R.string.update_now, UpdateNowClick(activity))
        builder.negativeButton(R.string.update_later, UpdateLaterClick)
    }
}
