/*
 * Starts a Facebook sign-in for the sign-in screen: after an optional preference write, it shows
 * progress and hands the profile and email permission set to a helper. On a non-null result it
 * either sends an asynchronous Graph request for the user's first name, last name and email, or
 * hides progress, logs what is missing and shows a failure toast.
 */
package com.dorderio.app

import android.os.Bundle
import android.view.View
import app.resources.FacebookProfileCallback
import com.dorderio.app.utilities.currentAccessToken
import com.dorderio.app.utilities.performWithFbReadPermissionsFromActivity
import com.dorderio.app.utilities.getPrefs
import com.dorderio.app.utilities.hasFuturePdfFontsRights
import com.dorderio.certificates.R
import resources.getString
import app.util.ThemeUtils.getString
import com.dorderio.core.util.log
import com.dorderio.core.util.set
import com.dorderio.core.util.toast
import com.facebook.GraphRequest

class FacebookSignInAction(private val signIn: SignIn) : () -> Unit {
    override fun invoke() {
        // The flag is stored only when the user is not coming from guest mode.
        if (!signIn.isRedirectFromGuest && hasFuturePdfFontsRights)
            getPrefs().set("prefsKeyHasAllFuturePdfFontsRights")

        with(signIn) {
            activity.setProgressVisibility(View.VISIBLE)

            performWithFbReadPermissionsFromActivity(
                activity,
                fbCallbacks,
                setOf("public_profile", "email")
            ) {
                // A null result only hides progress.
                if (it == null)
                    activity.setProgressVisibility(View.GONE)
                else {
                    activity.setProgressVisibility(View.VISIBLE)
                    val token = currentAccessToken

                    // Both a token string and a non-empty user ID are required before the profile
                    // is queried.
                    if (token?.token != null && token.userId.isNotEmpty()) {
                        val request = GraphRequest.newMeRequest(token, FacebookProfileCallback(this, token))

                        val parameters = Bundle()
                        parameters.putString("fields", "first_name,last_name,email")
                        request.parameters = parameters
                        request.executeAsync()
                    } else {
                        activity.setProgressVisibility(View.GONE)

                        // These are checked separately: a missing token string logs the first
                        // message, and an empty user ID on a present token logs the second.
                        if (token?.token == null)
                            log(Exception("Facebook token disappeared"))

                        if (token != null && token.userId.isEmpty())
                            log(Exception("Facebook user ID missing"))

                        activity.toast(getString(R.string.terrible_failure) + "\n" + getString(R.string.please_try_again_soon))
                    }
                }
            }
        }
    }
}
