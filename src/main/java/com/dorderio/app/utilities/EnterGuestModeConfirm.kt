/*
 * Positive-button handler of the guest-mode terms dialog. In cautious mode it refuses to continue
 * until both the terms and privacy boxes are checked. Otherwise it sets the shared accepted flag,
 * stores PDF consent and guest preferences, applies privacy consent, logs the event and runs the
 * continuation.
 */
package com.dorderio.app.utilities

import app.billing2.AnalyticsLogger
import android.content.DialogInterface
import android.widget.CompoundButton
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.showToastRes
import app.util.Prefs

internal class EnterGuestModeConfirm(private val cautious: Boolean, private val cbTerms: CompoundButton, private val cbPrivacy: CompoundButton, private val activity: ToolbarActivity, private val accepted: kotlin.jvm.internal.Ref.BooleanRef, private val cbConfirmedAllRights: CompoundButton?, private val manually: Boolean, private val andDo: () -> Unit) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // Only cautious mode demands both boxes; the toast path leaves accepted false and never
        // runs andDo.
        if (cautious && (!cbTerms.isChecked || !cbPrivacy.isChecked))
            activity.showToastRes(R.string.terms_must_be_accepted_to_proceed)
        else {
            accepted.element = true

            if (isPdfFlow()) {
                Prefs.putBoolean(userPrefs(), "prefsKeyAcceptedPdfTerms", true)
                // A null rights checkbox is stored as false.
                Prefs.putBoolean(userPrefs(), "prefsKeyHasAllFuturePdfFontsRights", cbConfirmedAllRights?.isChecked == true)
            }

            // Offline mode and the new-user flag are set only when guest mode was not entered
            // manually.
            if (!manually) {
                Prefs.putBoolean(Prefs.getPreferences(null), "offline_mode", true)
                Prefs.putBoolean(userPrefs(), "prefsKeyNew", true)
            }

            activity.applyPrivacyConsent(true)
            AnalyticsLogger.logEventSimple("Continue as guest", true, true)

            andDo()
        }
    }
}
