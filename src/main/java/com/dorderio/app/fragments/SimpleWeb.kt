/*
 * A web screen fragment that sets cookies before loading and routes some links to native flows.
 * Subscription links call manageSubscriptions when the user has subscriptions, or otherwise go to
 * the downgrade target if downgrading is allowed. Contact pages open the feedback form with a
 * support type read from the query. Site links keep the app flag when the current page has it, by
 * reloading with ?app=1. The method returns true when it handled the link itself and false to let
 * the page load normally.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import com.dorderio.app.Screen
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.app.utilities.Support
import com.dorderio.app.utilities.isDowngradeRestricted
import com.dorderio.app.utilities.isSubscribed
import com.dorderio.app.utilities.manageSubscriptions
import com.dorderio.app.utilities.setCookies
import com.dorderio.app.utilities.showFeedbackForm
import com.dorderio.app.utilities.subscriptions
import com.dorderio.core.fragment.WebScreenFragment
import com.dorderio.core.util.toUpperUs
import com.dorderio.core.util.L
import app.resources.EnvironmentConfig
import app.search.FragmentUtils
import androidx.core.net.toUri

class SimpleWeb : WebScreenFragment() {

    override val screen = Screen.WEB

    override fun loadData(savedInstanceState: Bundle?) {
        // Cookies are set before super.loadData, so the first request already carries them.
        setCookies()
        super.loadData(savedInstanceState)
    }

    override fun shouldInterceptUrl(url: String): Boolean {
        // Subscriptions and in-app purchases
        when {
            url.contains("/plans-billing") || url == "https://play.google.com/store/account/subscriptions" ->
                activity?.let {
                    if (subscriptions().isNotEmpty())
                        manageSubscriptions(it)
                    else if (isSubscribed() && !isDowngradeRestricted())
                        RedirectTarget.DOWNGRADE.go(it)
                }
            url.contains("/downgrade") ->
                activity?.let {
                    if (isSubscribed() && !isDowngradeRestricted()) {
                        RedirectTarget.DOWNGRADE.go(it)
                    }
                }
            url.startsWith(EnvironmentConfig.getWebsiteUrl() + "contact") -> {
                // The type query value is upper-cased and looked up by enum name; a missing value,
                // or a name that valueOf rejects, falls back to LIVE_BUG.
                val support = try {
                    url.toUri().getQueryParameter("type")?.toUpperUs()?.let { Support.valueOf(it) }
                } catch (e: Throwable) {
                    L.w(e)
                    null
                } ?: Support.LIVE_BUG
                activity?.showFeedbackForm(support) { joData ->
                    joData.put("reason", "redirect_from_static_page")
                        .put("original_url", FragmentUtils.currentUrl(this@SimpleWeb))
                }
            }
            // URLs that already carry the flag load normally, so the loadUrl call below is not
            // intercepted a second time.
            url.contains("?app=1") ->
                return false
            url.startsWith(EnvironmentConfig.getWebsiteUrl()) -> {
                if (FragmentUtils.currentUrl(this)?.contains("?app=1") == true) {
                    // Keep the app flag when the current page was loaded with it
                    loadUrl("$url?app=1")
                } else {
                    return false
                }
            }
            else ->
                return false
        }

        return true
    }

    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }
}
