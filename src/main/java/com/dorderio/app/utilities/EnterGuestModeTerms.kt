package com.dorderio.app.utilities

import app.billing2.AnalyticsLogger
import android.widget.CompoundButton
import ca.a_2
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity

/**
 * Configures the guest-mode terms alert, logging that it was shown and attaching continue and
 * cancel buttons.
 */
internal class EnterGuestModeTerms(private val cautious: Boolean, private val cbTerms: CompoundButton, private val cbPrivacy: CompoundButton, private val activity: ToolbarActivity, private val accepted: kotlin.jvm.internal.Ref.BooleanRef, private val cbConfirmedAllRights: CompoundButton?, private val manually: Boolean, private val andDo: () -> Unit) : (a_2<*>) -> Unit {
    override fun invoke(alert: a_2<*>) {
        AnalyticsLogger.logEventSimple("Guest mode terms", true, true)

        // All arguments are passed through unchanged to the confirm handler.
        alert.i(R.string.action_continue, EnterGuestModeConfirm(cautious, cbTerms, cbPrivacy, activity, accepted, cbConfirmedAllRights, manually, andDo))
        alert.e(android.R.string.cancel, EnterGuestModeCancel)
    }
}
