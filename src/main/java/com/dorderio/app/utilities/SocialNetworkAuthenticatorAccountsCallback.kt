/*
 * Takes the permissions Facebook granted. When hasPermissions accepts them against
 * readPermissions, it asks the Graph API for the user's pages and lets AccountsCallback handle the
 * reply; otherwise it shows a toast and an alert whose setup hides the loading indicator.
 */
package com.dorderio.app.utilities

import android.os.Bundle
import android.view.View
import com.dorderio.certificates.R
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.showAlertDialog
import com.dorderio.core.util.showToastRes
import com.facebook.GraphRequest
import resources.getString
import app.util.ThemeUtils.getString
import app.util.ThemeUtils.formatString
/**
 * A callback with the granted Facebook permissions that requests the pages accessible via the user's credentials.
 */
internal class SocialNetworkAuthenticatorAccountsCallback(
    private val readPermissions: Set<String>,
    private val authenticator: SocialNetworkAuthenticator
) : (Collection<String>?) -> Unit {

    override fun invoke(grantedPermissions: Collection<String>?) {
        if (hasPermissions(readPermissions, grantedPermissions)) {
            authenticator.setLoadingVisibility(View.VISIBLE)

            // The !! throws if no access token is current. The token's expiry, in epoch
            // milliseconds, is passed to AccountsCallback.
            val accessToken = currentAccessToken!!
            val expires = accessToken.expires.time

            GraphRequest.newGraphPathRequest(
                accessToken,
                "me/accounts",
                AccountsCallback(authenticator, expires)
            ).apply {
                parameters = Bundle().apply {
                    // Asks for up to 5000 pages per reply, each with its own page token, tasks,
                    // name and a normal-size picture.
                    putInt("limit", 5000)
                    putString("fields", "access_token,tasks,name,picture.type(normal)")
                }
            }.executeAsync()
        } else {
            // Both calls are skipped when the authenticator has no activity.
            authenticator.activity?.showToastRes(R.string.please_accept_all_the_requested_permissions_to_continue)
            authenticator.activity?.alertCompat(
                formatString(R.string.s1_does_not_allow_other_apps_to_post_directly_to_your_profile_etc_s1, App.FACEBOOK.displayName),
                getString(R.string.sorry),
                SocialNetworkAuthenticatorAlertConfig(authenticator)
            ).showAlertDialog()
        }
    }
}
