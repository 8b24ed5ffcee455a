/*
 * Gives an alert a single update button, with no negative button, whose handler calls openApp on
 * the activity.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder
import android.app.Activity
import com.dorderio.certificates.R

internal class FeedbackUpdateDialogBuilder(private val activity: Activity) : (AlertBuilder<*>) -> Unit {
    override fun invoke(builder: AlertBuilder<*>) {
        builder.positiveButton(R.string.update_now, FeedbackUpdateNowClick(activity))
    }
}
