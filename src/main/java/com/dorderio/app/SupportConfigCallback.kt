/*
 * Handles the support configuration response before sign-in continues. Offline mode cancels the
 * login, and a response with a body continues through proceedAfterEmailCheck. With no body, a
 * false result from showOnlineCheckToast reports the failure through fetchAndProceed, followed by
 * FetchConfigClearSessionAction. Otherwise guests still continue, while other users are logged
 * out.
 */
package com.dorderio.app

import android.view.View
import com.dorderio.app.utilities.preferences
import app.util.readString
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.logOut
import com.dorderio.app.utilities.showOnlineCheckToast
import app.networkcheck.ApiResponse

private class SupportConfigCallback(
    private val signIn: SignIn,
    private val asGuest: Boolean,
    private val email: String,
    private val onInvalidEmail: ((String) -> Unit)?,
    private val proceed: (() -> Unit)?
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        val offline = signIn.isOfflineMode()
        signIn.activity.setProgressVisibility(View.GONE)

        if (!offline) {
            // Only the presence of a body is checked; its content is not read here.
            if (response.body != null) {
                signIn.proceedAfterEmailCheck(
                    asGuest, email, onInvalidEmail, proceed
                )
            } else {
                if (!showOnlineCheckToast(signIn.activity)) {
                    signIn.fetchAndProceed(
                        "support_list", "${response.statusCode}", readString(preferences(null), "user_email"),
                        token = signIn.storedToken, callback = FetchConfigClearSessionAction(signIn)
                    )
                } else {
                    // A missing configuration does not stop a guest, who proceeds as if it had
                    // loaded. A non-guest gets the "support_list" loading state and is logged out.
                    if (asGuest)
                        signIn.proceedAfterEmailCheck(
                            asGuest, email, onInvalidEmail, proceed
                        )
                    else {
                        signIn.setLoadingState("support_list", false)
                        signIn.activity.logOut()
                    }
                }
            }
        } else {
            signIn.activity.logOut(LogOutFlow.LOGIN_CANCEL)
        }
    }
}
