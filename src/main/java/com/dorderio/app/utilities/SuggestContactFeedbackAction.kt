/*
 * Opens the feedback form on the given activity, with an appendData action that writes the reason
 * into the submitted JSON.
 */
package com.dorderio.app.utilities

import android.app.Activity
import kotlin.jvm.internal.Lambda

internal class SuggestContactFeedbackAction(private val activity: Activity, private val reason: String) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        activity.showFeedbackForm(appendData = SuggestContactReasonAction(reason))
    }
}
