/*
 * Opens the activity's feedback form, passing a ContactErrorJson filler that carries the reason
 * and the optional error.
 */
package com.dorderio.app.utilities

import android.app.Activity

internal class ContactErrorFormOpener(private val activity: Activity, private val reason: String, private val error: Throwable?) : () -> Unit {
    override fun invoke() = activity.showFeedbackForm(func = ContactErrorJson(reason, error))
}
