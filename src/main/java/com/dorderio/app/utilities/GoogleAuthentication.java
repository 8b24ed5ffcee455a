/*
 * Starts Google sign-in from a ToolbarActivity and turns any failure into a toast, a Play Services
 * resolution dialog or an explanatory alert. startSignIn checks Play Services, builds a client
 * through GoogleSignInHelper and launches the sign-in intent. When it cannot launch, it routes an
 * ActivityNotFoundException into logAndShowError. The Play Services status recorded by startSignIn
 * is kept on the instance and read back by logAndShowError, so errors are classified using the
 * last check made on that instance. GoogleSignInHelper supplies the client options, readable error
 * names and the network-error test.
 */
package com.dorderio.app.utilities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import org.jetbrains.anko.AlertBuilder;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.AppCompatDialogsKt;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import app.util.ThemeUtils;
import com.dorderio.core.util.Logger2;

public final class GoogleAuthentication {
    /**
     * Shared helper instance; its three methods are static and are also called directly through
     * the class.
     */
    public static final GoogleSignInHelper helper = new GoogleSignInHelper();

    /**
     * Set lazily to false the first time the generic alert branch runs; loggedError is then handed
     * to the unavailable-sign-in dialog buttons.
     */
    public static Boolean loggedWarning;
    public static Boolean loggedError;
    /**
     * Result of the last Play Services availability check; null until startSignIn has run on this
     * instance.
     */
    public Integer playServicesStatus;

    public final void startSignIn(ToolbarActivity activity) {
        try {
            Integer playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            this.playServicesStatus = playServicesStatus;
            GoogleSignInClient client;

            // Play Services states in which no sign-in client is created
            if (playServicesStatus == ConnectionResult.API_UNAVAILABLE || playServicesStatus == ConnectionResult.SERVICE_INVALID ||
                    playServicesStatus == ConnectionResult.SERVICE_MISSING || playServicesStatus == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                    playServicesStatus == ConnectionResult.SERVICE_DISABLED)
                client = null;
            else
                client = GoogleSignInHelper.createClient(activity);

            // A null client and a null intent both fall through to the throw below, so every path
            // that does not launch ends in logAndShowError.
            if (client != null) {
                Intent signInIntent = client.getSignInIntent();

                if (signInIntent != null) {
                    // The sign-in result comes back to the activity's onActivityResult under
                    // request code 801.
                    activity.startActivityForResult(signInIntent, 801);
                    return;
                }
            }

            // Thrown only so the catch block handles it. With a null sign-in code, getErrorName
            // describes the Play Services status alone.
            throw new ActivityNotFoundException("Google API unavailable, error code " + playServicesStatus + " - " + GoogleSignInHelper.getErrorName(null, playServicesStatus));
        } catch (ActivityNotFoundException e) {
            // code is null here, so logAndShowError classifies the failure by playServicesStatus
            // only.
            logAndShowError(activity, e, null);
        }
    }

    /**
     * Picks one response, checking in order: cancellation, a user-resolvable sign-in code, a
     * user-resolvable Play Services status, a network error, no information at all, and finally
     * the generic unavailable alert. code is a sign-in status code from the caller, or null when
     * only the Play Services status is known. Anything thrown while responding is caught and
     * reported rather than propagated.
     */
    public final void logAndShowError(ToolbarActivity activity, Throwable error, Integer code) {
        Integer playServicesStatus = this.playServicesStatus;
        String errorName = GoogleSignInHelper.getErrorName(code, playServicesStatus);
        Throwable unexpectedError = null;

        try {
            // Cancellation from either source only shows a toast. The Play Services CANCELED
            // status counts only when there is no sign-in code, so a non-null sign-in code always
            // decides.
            if (code != null && code == GoogleSignInStatusCodes.SIGN_IN_CANCELLED || code != null && code == GoogleSignInStatusCodes.CANCELED ||
                    code == null && playServicesStatus != null && playServicesStatus == ConnectionResult.CANCELED) {
                if (error != null)
                    Logger2.logInfo(error);

                ToasterKt.toast(activity, R.string.request_cancelled);

            } else if (code != null && GoogleApiAvailability.getInstance().isUserResolvableError(code)) {
                if (error != null)
                    Logger2.logWarning(error);

                // Shown with request code 802; getErrorDialog may return null, and then nothing is
                // shown.
                Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(activity, code, 802);

                if (dlg != null)
                    HelpersKt.showDialog(dlg);

            } else if (playServicesStatus != null && GoogleApiAvailability.getInstance().isUserResolvableError(playServicesStatus)) {
                if (error != null)
                    Logger2.logWarning(error);

                Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(activity, playServicesStatus, 802);

                if (dlg != null)
                    HelpersKt.showDialog(dlg);
            } else if (GoogleSignInHelper.isNetworkError(code, playServicesStatus)) {
                if (error != null)
                    Logger2.logWarning(error);

                ToasterKt.toast(activity, R.string.please_check_your_connection);

            } else if (error == null && errorName == null) {
                Exception missingError = new Exception("GoogleSignIn.getSignedInAccountFromIntent failed, no error");

                Logger2.logError(missingError);
                SupportKt.reportError(activity, "g_sign_in_auth_unknown_error", missingError);

            } else {
                if (loggedWarning == null)
                    loggedWarning = false;

                if (loggedError == null)
                    loggedError = false;

                // Logs the caller's error when present. Otherwise it logs a built exception naming
                // whichever code is set, with the sign-in code preferred over the Play Services
                // status.
                Logger2.logError(error == null
                        ? new Exception("GoogleSignIn.getSignedInAccountFromIntent failed with code " + (code == null ? playServicesStatus : code) + " - " + errorName)
                        : error);

                // The message joins three string resources separated by blank lines; errorName,
                // error and loggedError go to the button handler.
                AlertBuilder<AlertDialog> builder = AppCompatDialogsKt.alertCompatMessage(activity, ThemeUtils.getString(R.string.google_sign_in_unavailable_description) + "\n\n" +
                        ThemeUtils.getString(R.string.already_signed_up_q_try_resetting_your_password_etc) + "\n\n" +
                        ThemeUtils.getString(R.string.new_user_q_try_register_with_your_email_etc), ThemeUtils.getString(R.string.google_sign_in_unavailable_title),
                        new GoogleSignInUnavailableButtons(activity, errorName, error, loggedError));

                if (builder != null)
                    AppCompatDialogsKt.showAlertDialog(builder);
            }
        } catch (Throwable t) {
            // Any failure while logging, toasting or building dialogs is kept and handled after
            // the try, so failures inside the branches do not escape this method.
            unexpectedError = t;
            Logger2.logWithPriority(unexpectedError, 6);
        }

        if (unexpectedError != null) {
            if (error != null)
                Logger2.logError(error);

            // The report key gets the error name as a suffix when one is known. The caller's error
            // is reported in preference to the failure that interrupted handling.
            SupportKt.reportError(activity, "g_sign_in_auth_unexpected_error" + (errorName != null ? "_" + errorName : ""),
                    error == null ? unexpectedError : error);
        }
    }

    public static final class GoogleSignInHelper {
        public static GoogleSignInClient createClient(Context context) {
            // Requests an ID token for the oauth_client_id string resource, plus the account
            // email, on top of the default sign-in configuration.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(context.getString(R.string.oauth_client_id))
                    .requestEmail()
                    .build();

            return GoogleSignIn.getClient(context, options);
        }

        /**
         * A non-null sign-in code always wins; the Play Services code is named only when
         * signInCode is null. Known codes map to their constant names. Unknown Play Services codes
         * fall back to the number itself, e.g. 1234 gives "1234". Unknown sign-in codes give
         * "unknown status code: " plus the library's string for the code. The result is null only
         * when both codes are null, and otherwise passes through HelpersKt.toLowerUs.
         */
        public static String getErrorName(Integer signInCode, Integer playServicesCode) {
            String errorName;

            if (signInCode == null) {
                if (playServicesCode == null)
                    errorName = null;
                else if (playServicesCode == ConnectionResult.UNKNOWN)
                    errorName = "UNKNOWN";
                else if (playServicesCode == ConnectionResult.SUCCESS)
                    errorName = "SUCCESS";
                else if (playServicesCode == ConnectionResult.SERVICE_MISSING)
                    errorName = "SERVICE_MISSING";
                else if (playServicesCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED)
                    errorName = "SERVICE_VERSION_UPDATE_REQUIRED";
                else if (playServicesCode == ConnectionResult.SERVICE_DISABLED)
                    errorName = "SERVICE_DISABLED";
                else if (playServicesCode == ConnectionResult.SIGN_IN_REQUIRED)
                    errorName = "SIGN_IN_REQUIRED";
                else if (playServicesCode == ConnectionResult.INVALID_ACCOUNT)
                    errorName = "INVALID_ACCOUNT";
                else if (playServicesCode == ConnectionResult.RESOLUTION_REQUIRED)
                    errorName = "RESOLUTION_REQUIRED";
                else if (playServicesCode == ConnectionResult.NETWORK_ERROR)
                    errorName = "NETWORK_ERROR";
                else if (playServicesCode == ConnectionResult.INTERNAL_ERROR)
                    errorName = "INTERNAL_ERROR";
                else if (playServicesCode == ConnectionResult.SERVICE_INVALID)
                    errorName = "SERVICE_INVALID";
                else if (playServicesCode == ConnectionResult.DEVELOPER_ERROR)
                    errorName = "DEVELOPER_ERROR";
                else if (playServicesCode == ConnectionResult.LICENSE_CHECK_FAILED)
                    errorName = "LICENSE_CHECK_FAILED";
                else if (playServicesCode == ConnectionResult.CANCELED)
                    errorName = "CANCELED";
                else if (playServicesCode == ConnectionResult.TIMEOUT)
                    errorName = "TIMEOUT";
                else if (playServicesCode == ConnectionResult.INTERRUPTED)
                    errorName = "INTERRUPTED";
                else if (playServicesCode == ConnectionResult.API_UNAVAILABLE)
                    errorName = "API_UNAVAILABLE";
                else if (playServicesCode == ConnectionResult.SIGN_IN_FAILED)
                    errorName = "SIGN_IN_FAILED";
                else if (playServicesCode == ConnectionResult.SERVICE_UPDATING)
                    errorName = "SERVICE_UPDATING";
                else if (playServicesCode == ConnectionResult.SERVICE_MISSING_PERMISSION)
                    errorName = "SERVICE_MISSING_PERMISSION";
                else if (playServicesCode == ConnectionResult.RESTRICTED_PROFILE)
                    errorName = "RESTRICTED_PROFILE";
                // 21 = ConnectionResult.API_VERSION_UPDATE_REQUIRED and 99 = ConnectionResult.UNFINISHED
                // (not public in the play-services-base version this app builds against)
                else if (playServicesCode == 21)
                    errorName = "API_VERSION_UPDATE_REQUIRED";
                else if (playServicesCode == ConnectionResult.RESOLUTION_ACTIVITY_NOT_FOUND)
                    errorName = "RESOLUTION_ACTIVITY_NOT_FOUND";
                else if (playServicesCode == 99)
                    errorName = "UNFINISHED";
                else if (playServicesCode == ConnectionResult.DRIVE_EXTERNAL_STORAGE_REQUIRED)
                    errorName = "DRIVE_EXTERNAL_STORAGE_REQUIRED";
                else
                    errorName = playServicesCode.toString();

            } else if (signInCode == GoogleSignInStatusCodes.SIGN_IN_FAILED) {
                errorName = "SIGN_IN_FAILED";
            } else if (signInCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                errorName = "SIGN_IN_CANCELLED";
            } else if (signInCode == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS) {
                errorName = "SIGN_IN_CURRENTLY_IN_PROGRESS";
            } else
                errorName = "unknown status code: " + GoogleSignInStatusCodes.getStatusCodeString(signInCode);

            return errorName == null ? null : HelpersKt.toLowerUs(errorName);
        }

        /**
         * True when either code is a network error or a timeout. Each side is checked only when
         * non-null, so two nulls give false.
         */
        public static boolean isNetworkError(Integer signInCode, Integer playServicesCode) {
            return (signInCode != null && signInCode == GoogleSignInStatusCodes.NETWORK_ERROR) || (signInCode != null && signInCode == GoogleSignInStatusCodes.TIMEOUT) ||
                    (signInCode != null && signInCode == 21) || (signInCode != null && signInCode == 21) ||
                    (playServicesCode != null && playServicesCode == ConnectionResult.NETWORK_ERROR) || (playServicesCode != null && playServicesCode == ConnectionResult.TIMEOUT);
        }
    }
}
