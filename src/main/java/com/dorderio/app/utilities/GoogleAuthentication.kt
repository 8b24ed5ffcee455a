/*
 * Starts Google sign-in through Play services and turns any failure into a user-facing response.
 * signIn checks Play services availability, stores that code in lastPlayServicesStatus, and either
 * launches the sign-in intent or sends an exception to logAndShowError. logAndShowError can also
 * be called directly with a sign-in status code. It picks one outcome in priority order: a cancel
 * toast, a Play services resolution dialog, a connection toast, an unknown-error report, or an
 * alert offering alternatives. getErrorName maps either kind of code to a name. The companion
 * flags are shared by every instance and are read only while that alert is built.
 */
package com.dorderio.app.utilities

import app.util.ThemeUtils

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.model.Event
import com.dorderio.certificates.R
import com.dorderio.core.util.*
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import app.billing2.Defaults as Contact
import com.dorderio.core.util.Logger2

class GoogleAuthentication {
    /**
     * Holds the client factory, the code-to-name helpers and the flags. None of these use instance
     * state.
     */
    companion object {
        /**
         * Both flags are shared across instances. logAndShowError sets a null value to false, and
         * only a true showContactSupport adds the contact-support button.
         */
        var showRetryOption: Boolean? = null
        var showContactSupport: Boolean? = null

        /**
         * Builds a new client on each call. It requests an ID token for the client id stored in
         * resources, plus the account email.
         */
        fun getSignInClient(context: Context) = GoogleSignIn.getClient(context,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.oauth_client_id))
                .requestEmail()
                .build()
        )

        @Suppress("DEPRECATION")
        fun getErrorName(status: Int?, lastPlayServicesStatus: Int?) = (status?.let { when (status) {
            GoogleSignInStatusCodes.SIGN_IN_FAILED           -> "SIGN_IN_FAILED"
            GoogleSignInStatusCodes.SIGN_IN_CANCELLED        -> "SIGN_IN_CANCELLED"
            GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS -> "SIGN_IN_CURRENTLY_IN_PROGRESS"
            else -> GoogleSignInStatusCodes.getStatusCodeString(status).removePrefix("unknown status code: ")
        } }
        ?: lastPlayServicesStatus?.let { when (it) {
                ConnectionResult.SUCCESS -> "SUCCESS"
                ConnectionResult.SERVICE_MISSING -> "SERVICE_MISSING"
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED -> "SERVICE_VERSION_UPDATE_REQUIRED"
                ConnectionResult.SERVICE_DISABLED -> "SERVICE_DISABLED"
                ConnectionResult.SIGN_IN_REQUIRED -> "SIGN_IN_REQUIRED"
                ConnectionResult.INVALID_ACCOUNT -> "INVALID_ACCOUNT"
                ConnectionResult.CANCELED -> "CANCELED"
                ConnectionResult.RESOLUTION_REQUIRED -> "RESOLUTION_REQUIRED"
                ConnectionResult.NETWORK_ERROR -> "NETWORK_ERROR"
                ConnectionResult.INTERNAL_ERROR -> "INTERNAL_ERROR"
                ConnectionResult.SERVICE_INVALID -> "SERVICE_INVALID"
                ConnectionResult.SERVICE_MISSING_PERMISSION -> "SERVICE_MISSING_PERMISSION"
                ConnectionResult.RESTRICTED_PROFILE -> "RESTRICTED_PROFILE"
                ConnectionResult.API_VERSION_UPDATE_REQUIRED -> "API_VERSION_UPDATE_REQUIRED"
                ConnectionResult.SERVICE_UPDATING -> "SERVICE_UPDATING"
                -1 -> "UNKNOWN"
                16 -> "API_UNAVAILABLE"
                17 -> "SIGN_IN_FAILED"
                99 -> "UNFINISHED"
                ConnectionResult.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
                ConnectionResult.LICENSE_CHECK_FAILED -> "LICENSE_CHECK_FAILED"
                ConnectionResult.TIMEOUT -> "TIMEOUT"
                ConnectionResult.INTERRUPTED -> "INTERRUPTED"
                ConnectionResult.RESOLUTION_ACTIVITY_NOT_FOUND -> "RESOLUTION_ACTIVITY_NOT_FOUND"
                1500 -> "DRIVE_EXTERNAL_STORAGE_REQUIRED"
                else -> it.toString()
            }
        })?.toKey()

        /**
         * Decides whether logAndShowError shows the check-your-connection toast instead of the
         * fallback alert.
         */
        fun isTransientError(status: Int?, lastPlayServicesStatus: Int?) =
            status == GoogleSignInStatusCodes.NETWORK_ERROR ||
            status == GoogleSignInStatusCodes.TIMEOUT ||
            status == ConnectionResult.API_VERSION_UPDATE_REQUIRED ||
            status == ConnectionResult.API_VERSION_UPDATE_REQUIRED ||
            lastPlayServicesStatus == ConnectionResult.NETWORK_ERROR ||
            lastPlayServicesStatus == ConnectionResult.TIMEOUT
    }

    /**
     * Overwritten on each signIn and read by logAndShowError. Before the first signIn it is null,
     * so error handling then depends on status alone.
     */
    var lastPlayServicesStatus: Int? = null

    fun signIn(activity: FragmentActivity) {
        try {
            // Captured before the overwrite below and used only in the exception message.
            val previousStatus = lastPlayServicesStatus
            val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
            lastPlayServicesStatus = status

            // No sign in client can be used while Play services are in one of these states
            val client = if (status !in listOf(
                    ConnectionResult.API_UNAVAILABLE,
                    ConnectionResult.SERVICE_INVALID,
                    ConnectionResult.SERVICE_MISSING,
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                    ConnectionResult.SERVICE_DISABLED
                )
            ) getSignInClient(activity) else null

            val signInIntent = client?.signInIntent

            if (signInIntent != null) {
                // The result comes back to the activity's onActivityResult with request code 801.
                activity.startActivityForResult(signInIntent, 801)
                return
            }

            // Caught just below so this path shares logAndShowError. It passes a null status,
            // which makes the handler rely on the Play services code stored at the start of this
            // call.
            throw ActivityNotFoundException("Google API unavailable, error code $previousStatus - ${getErrorName(null, previousStatus)}")
        } catch (e: ActivityNotFoundException) {
            logAndShowError(activity, e, null)
        }
    }

    fun logAndShowError(activity: FragmentActivity, e: Throwable?, status: Int?) {
        val playServicesStatus: Int? = lastPlayServicesStatus
        // Computed before the try block so the catch can still use it in the report key.
        val errorName = getErrorName(status, playServicesStatus)

        try {
            // `&&` binds tighter than `||`, so a Play services CANCELED counts only when no
            // sign-in status was given.
            if (status == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || status == GoogleSignInStatusCodes.CANCELED || status == null && playServicesStatus == ConnectionResult.CANCELED) {
                e?.let { Logger2.log(Log.INFO, it) }

                activity.toast(R.string.request_cancelled)
            } else if (status != null && GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                e?.let { Logger2.w(it) }

                GoogleApiAvailability.getInstance().getErrorDialog(activity, status, 802)?.showDialog()
            } else if (playServicesStatus != null && GoogleApiAvailability.getInstance().isUserResolvableError(playServicesStatus)) {
                e?.let { Logger2.w(it) }

                GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesStatus, 802)?.showDialog()
            } else if (isTransientError(status, playServicesStatus)) {
                e?.let { Logger2.w(it) }

                activity.toast(R.string.please_check_your_connection)
            } else if (e == null && errorName == null) {
                val reason = Exception("GoogleSignIn.getSignedInAccountFromIntent failed, no error")
                Logger2.d(reason)

                activity.reportError("g_sign_in_auth_unknown_error", reason)
            } else {
                // The flags default to false here only if nothing has set them already.
                if (showRetryOption == null)
                    showRetryOption = false

                if (showContactSupport == null)
                    showContactSupport = false

                Logger2.d(e ?: Exception("GoogleSignIn.getSignedInAccountFromIntent failed with code ${status ?: playServicesStatus} - $errorName"))

                // The three text resources become paragraphs separated by a blank line.
                activity.alertCompat(
                    listOf(
                        ThemeUtils.getString(R.string.google_sign_in_unavailable_description),
                        ThemeUtils.getString(R.string.already_signed_up_q_try_resetting_your_password_etc),
                        ThemeUtils.getString(R.string.new_user_q_try_register_with_your_email_etc)
                    ).joinToString("\n\n"),
                    ThemeUtils.getString(R.string.google_sign_in_unavailable_title)
                ) {
                    // The two buttons do not act directly; they post events that are handled
                    // elsewhere.
                    a(R.string.reset_password) {
                        Event("cmdResetPassword").post(0L)
                    }
                    c(R.string.register_with_email) {
                        Event("cmdContinueWithEmail").post(0L)
                    }

                    if (showContactSupport == true)
                        d(ThemeUtils.formatString(R.string.contact_s, Contact.supportEmail())) {
                            activity.reportSupport {
                                // For example, an errorName of x gives the reason
                                // g_sign_in_auth_x, and a null errorName gives
                                // g_sign_in_auth_unknown_error.
                                it.put("reason", "g_sign_in_auth_" + (errorName ?: "unknown_error"))

                                if (e != null)
                                    // The stack trace is attached only when an exception was
                                    // passed in.
                                    it.put("error", Logger2.stackTraceOf(e).toReportValue())
                            }
                        }
                }?.showCompat()
            }
        } catch (t: Throwable) {
            // Catches anything thrown while choosing or showing the response, so the failure is
            // logged and reported.
            Logger2.log(Log.ERROR, t)
            e?.let { Logger2.d(it) }

            // When errorName is x the key becomes g_sign_in_auth_unexpected_error_x; when it is
            // null no suffix is added. The original exception is reported in preference to the one
            // just caught.
            activity.reportError("g_sign_in_auth_unexpected_error" + errorName?.let { "_$it" }.orEmpty(), e ?: t)
        }
    }
}
