/*
 * Sets up the guest-mode alert: it logs that the terms were shown, then wires Continue to
 * EnterGuestModeConfirm with the same arguments and Cancel to the no-op handler. The checkboxes
 * and the accepted ref are passed through, not read here, so Confirm checks their state at the
 * moment the button is pressed.
 */
package com.dorderio.app.utilities

import app.billing2.AnalyticsLogger
import android.widget.CompoundButton
import org.jetbrains.anko.AlertBuilder
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity

internal class EnterGuestModeTerms(private val cautious: Boolean, private val cbTerms: CompoundButton, private val cbPrivacy: CompoundButton, private val activity: ToolbarActivity, private val accepted: kotlin.jvm.internal.Ref.BooleanRef, private val cbConfirmedAllRights: CompoundButton?, private val manually: Boolean, private val andDo: () -> Unit) : (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        AnalyticsLogger.logEventSimple("Guest mode terms", true, true)

        alert.positiveButton(R.string.action_continue, EnterGuestModeConfirm(cautious, cbTerms, cbPrivacy, activity, accepted, cbConfirmedAllRights, manually, andDo))
        alert.negativeButton(android.R.string.cancel, EnterGuestModeCancel)
    }
}
