package com.dorderio.app.utilities

import android.app.Activity
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import app.model.SocialAccount
import app.search.FragmentUtils
import com.dorderio.app.Screen
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.enumName
import org.json.JSONObject

/**
 * A screen that signs the user in to social networks (to schedule posts or pick photos from them).
 * The sign-in runs in the OAuth2 screen, which posts "cmdOAuth2Authorized" back to the screen that
 * asked for it.
 */
interface Authenticator {

    /** The user's accounts of a network are known (loaded or just signed in). */
    fun onAccountsLoaded(accounts: List<SocialAccount>)

    /**
     * Every event reaching this screen is passed on; handleOAuthEvent ignores those not meant for
     * it.
     */
    fun onEventMainThread(event: Event) = handleOAuthEvent(event)

    /** Shows or hides the screen's progress while a sign-in runs. */
    fun setLoadingVisibility(visibility: Int) {
        toolbarActivity()?.setProgressVisibility(visibility)
    }

    /** An account was signed in to. */
    fun addAccount(account: SocialAccount) = onAccountsLoaded(listOf(account))

    /** Signs in to [app]; [force] signs out of the previous account first. */
    fun startOAuth(app: App, force: Boolean) = startOAuthFlow(app, force)

    /** Opens the OAuth2 screen for [app]; its answer comes back to this screen ([handleOAuthEvent]). */
    fun startOAuthFlow(app: App, force: Boolean) {
        // Without a hosting ToolbarActivity nothing is opened and no progress is shown.
        val activity = toolbarActivity() ?: return
        val fragment = Screen.OAUTH2.create()
        FragmentUtils.putStringArgument(fragment, app.name)
        // The screen's hash goes to the OAuth2 screen and comes back in event.number. Only the
        // screen that asked then handles the answer.
        FragmentUtils.putIntArgument(fragment, hashCode())
        fragment.arguments?.putBoolean("argLogOutFlow", force)
        setLoadingVisibility(View.VISIBLE)
        activity.showFragment(fragment, android.R.id.content, addToBackStack = true)
    }

    /** The OAuth2 screen signed this screen in: the account that the backend gives for the code is added. */
    fun handleOAuthEvent(event: Event) {
        // Events with another command, or from another screen's sign-in, are ignored.
        if (event.command != "cmdOAuth2Authorized" || event.number != hashCode()) return
        val network = event.payload as? App ?: return
        val activity = toolbarActivity() ?: return
        // The code is encoded for the query string. The state is the stored token that
        // authorizationUrl sent, so both requests agree.
        FirestarterK<JSONObject>(activity, "schedulepost/${network.enumName}?code=${Uri.encode(event.text)}&state=${network.stateToken}") { r ->
            val a = r.body?.takeIf { r.status == 200 }
            // Any non-200 status or empty body counts as a failure: the progress is hidden and an
            // error is shown.
            if (a == null) {
                setLoadingVisibility(View.GONE)
                showRequestError(activity)
            } else
                addAccount(SocialAccount(network, a.getString("id"), a.optString("name"), a.optString("image_url").ifEmpty { null },
                    a.getString("token"), a.optString("secret").ifEmpty { null }, a.getLong("expires"), a.optBoolean("is_page"), 0))
        }
    }

    /**
     * The screen is either the activity itself or a fragment hosted by one.
     */
    fun toolbarActivity(): ToolbarActivity? = this as? ToolbarActivity ?: (this as? Fragment)?.activity as? ToolbarActivity

    /** Forgets views looked up before; the default lookup keeps none. */
    fun clearCache() {}
}

/** The activity of an authenticating screen. */
val Authenticator.activity: Activity? get() = this as? Activity ?: (this as? Fragment)?.activity
