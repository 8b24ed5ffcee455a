/*
 * Supplies the buttons of a sign-in error dialog as a function applied to an AlertBuilder: two
 * buttons post the reset-password and continue-with-email events, and an optional third button
 * opens a support report carrying the error name and, when there is one, the stack trace of the
 * error.
 */
package com.dorderio.app.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.billing2.Defaults as Contact
import app.util.ThemeUtils
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.AlertBuilder

/**
 * Buttons of the "Google sign-in unavailable" dialog (GoogleAuthentication.logAndShowError): reset
 * the password, register with email and, when [showContactSupport], contact support with the
 * sign-in error.
 */
class GoogleSignInUnavailableButtons(
    private val activity: Activity,
    private val errorName: String?,
    private val e: Throwable?,
    private val showContactSupport: Boolean
) : (AlertBuilder<out AlertDialog>) -> Unit {
    override fun invoke(builder: AlertBuilder<out AlertDialog>) = with(builder) {
        positiveButton(R.string.reset_password) {
            Event("cmdResetPassword").post(0L)
        }
        negativeButton(R.string.register_with_email) {
            Event("cmdContinueWithEmail").post(0L)
        }

        if (showContactSupport)
            neutralPressed(ThemeUtils.formatString(R.string.contact_s, Contact.supportEmail())) {
                activity.reportSupport {
                    // A null errorName gives the reason "g_sign_in_auth_unknown_error".
                    it.put("reason", "g_sign_in_auth_" + (errorName ?: "unknown_error"))

                    // Without a throwable the report has no "error" entry.
                    if (e != null)
                        it.put("error", Logger2.stackTraceOf(e).toReportValue())
                }
            }
    }
}
