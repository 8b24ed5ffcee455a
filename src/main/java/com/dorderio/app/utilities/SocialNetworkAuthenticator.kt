/*
 * Adds social-network sign-in to an Authenticator and keeps the saved list of social targets in
 * user prefs. startAuth picks a flow for each network: Facebook permissions through the toolbar
 * activity, a local account for an installed Instagram app or a store link otherwise, and OAuth
 * for the rest. Twitter does nothing. Loaded accounts go through mergeSocialTargets. It updates
 * the stored list, hides loading, and then passes the added and updated accounts to
 * onSocialTargetsChanged.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.model.Event
import com.facebook.CallbackManager
import com.google.gson.reflect.TypeToken
import app.model.SocialAccount
import com.dorderio.core.util.putJson
interface SocialNetworkAuthenticator : Authenticator {
    override fun onAccountsLoaded(accounts: List<SocialAccount>) {
        SocialAuthHelpers.mergeSocialTargets(this, accounts)
    }

    fun onSocialTargetsChanged(added: ArrayList<SocialAccount>, updated: ArrayList<SocialAccount>)

    override fun onEventMainThread(event: Event)

    val callbackManager: CallbackManager

    object SocialAuthHelpers {
        /**
         * Nothing starts when showOnlineCheckToast returns true, and no network branch runs in
         * that case.
         */
        fun startAuth(auth: SocialNetworkAuthenticator, network: App, firstTime: Boolean) {
            if (showOnlineCheckToast(auth.activity)) return

            when (network) {
                App.FACEBOOK -> {
                    val permissions = setOf("pages_show_list", "pages_manage_posts")

                    // If toolbarActivity() is null, the Facebook flow is silently skipped.
                    auth.toolbarActivity()?.performWithFbReadPermissionsFromActivity(auth.callbackManager, permissions, SocialNetworkAuthenticatorAccountsCallback(permissions, auth))
                }
                App.TWITTER -> {}
                App.INSTAGRAM -> {
                    val activity = auth.activity ?: return

                    when {
                        // Instagram needs no OAuth here; the account is added with empty ids and a
                        // fixed flag value.
                        network.isInstalled(activity) -> auth.addAccount(SocialAccount(network, "", "", null, "", null, 0L, false, 8 or 32 or 128 or 256))
                        else -> {
                            auth.activity?.openUrl(App.INSTAGRAM.storeUrl)
                        }
                    }
                }
                else -> auth.startOAuth(network, firstTime)
            }
        }

        /**
         * Targets are matched on network plus accountId. A match is replaced in place and keeps
         * its position, while a new target is appended. If two entries in newTargets share a key,
         * the first is counted as added and the second as updated.
         */
        fun mergeSocialTargets(auth: SocialNetworkAuthenticator, newTargets: List<SocialAccount>) {
            val socialTargets = getSocialTargets()

            val added = ArrayList<SocialAccount>()
            val updated = ArrayList<SocialAccount>()

            for (target in newTargets) {
                val i = socialTargets.indexOfFirst { it.network == target.network && it.accountId == target.accountId }

                if (i < 0) {
                    socialTargets += target
                    added += target
                } else {
                    socialTargets[i] = target
                    updated += target
                }
            }

            // The whole merged list is written back before the UI is notified, so listeners see
            // the stored state.
            getUserPrefs().putJson("prefsKeySocialTargets", socialTargets, object : TypeToken<List<SocialAccount>>() {})
            auth.setLoadingVisibility(View.GONE)
            auth.onSocialTargetsChanged(added, updated)
        }
    }
}
