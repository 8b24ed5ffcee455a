/*
 * Sets up an alert with two buttons. The update-now button uses UpdateNowClick2, which calls
 * openApp on the activity, and the update-later button uses UpdateLaterClick2, which does nothing.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder
import android.app.Activity
import com.dorderio.certificates.R

internal class UpdateDialogBuilder2(private val activity: Activity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        builder.positiveButton(R.string.update_now, UpdateNowClick2(activity))
        builder.negativeButton(R.string.update_later, UpdateLaterClick2)
    }
}
