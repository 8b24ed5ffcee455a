/*
 * Facebook login helpers that check whether the current access token holds the needed permissions,
 * refresh it when expired, and otherwise register a login callback on a CallbackManager and start
 * a login. refreshFbToken is the central path, and both performWithFbReadPermissions variants
 * drive it with a read-permission login. Activity results must be passed through
 * handleActivityResult so the registered callback fires, and unregisterLoginCallback detaches it
 * afterwards. Graph responses are checked with handleGraphError, and their "data" arrays are
 * collected with addGraphData.
 */
@file:JvmName("FacebookKt")

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.iToast
import com.dorderio.core.util.showToastRes
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import common.SyncObjects
import com.dorderio.core.util.Logger2
import app.billing2.AccessTokenRefreshListener
import app.billing2.FacebookLoginCallback
import org.json.JSONObject

/**
 * True when every entry of first is in second, ignoring "public_profile"; either list being null
 * gives false. Example: first {public_profile, email}, second {email} gives true, and an empty
 * first gives true.
 */
fun hasPermissions(first: Collection<String>?, second: Collection<String>?): Boolean {
    if (first == null || second == null)
        return false

    val toVerify = first.filterNot { it == "public_profile" }
    return toVerify.all(second::contains)
}

/**
 * Blocks the calling thread until the token refresh reports back, then returns the token string,
 * or null when the refresh produced no token.
 */
@Throws(InterruptedException::class)
fun facebookSilentSignIn(): String? {
    // Holding the shared lock serializes concurrent silent sign-ins, so only one refresh is
    // awaited at a time.
    synchronized(SyncObjects.lock) {
        var token: AccessToken? = null
        val done = arrayOf(false)
        AccessToken.refreshCurrentAccessTokenAsync(AccessTokenRefreshListener {
            token = it
            done[0] = true
        })

        // Polls every 100 ms until the listener marks the refresh done; an interrupt during sleep
        // propagates as InterruptedException.
        while (!done.first())
            Thread.sleep(100L)

        return token?.token
    }
}

fun getCurrentAccessToken(): AccessToken? = AccessToken.getCurrentAccessToken()

/**
 * Forwards results to the manager so registered login or share callbacks fire; any throwable is
 * logged, not rethrown.
 */
fun handleActivityResult(callbackManager: CallbackManager?, requestCode: Int, resultCode: Int, data: Intent?) {
    try {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    } catch (e: Throwable) {
        Logger2.log(e, 5)
    }
}

/**
 * Passes the granted permissions to [callback] if the current token is valid and has all of [permissions],
 * refreshing an expired token first. If they are not sufficient, we use [login] to request them again.
 */
fun Activity.refreshFbToken(callbacks: CallbackManager, permissions: Collection<String>?,
                            callback: (Collection<String>?) -> Unit, login: () -> Unit
) {
    try {
        val existingPermissions = getCurrentAccessToken()?.permissions?.filterNotNull()

        // Three cases: a valid token with enough permissions goes straight to callback; an expired
        // token is refreshed; anything else, such as no token or missing permissions, starts a
        // login.
        if (getCurrentAccessToken()?.isExpired == false && hasPermissions(permissions, existingPermissions))
            callback(existingPermissions)
        else if (getCurrentAccessToken()?.isExpired == true) {
            AccessToken.refreshCurrentAccessTokenAsync(AccessTokenRefreshListener { token ->
                if (token != null) {
                    // After a successful refresh the checks run again on the new token, so a token
                    // still lacking permissions still leads to login.
                    refreshFbToken(callbacks, permissions, callback, login)
                } else {
                    showToastRes(R.string.can_not_sign_in)
                    callback(null)
                }
            })
        } else {
            // The callback must be registered before login() so the login result reaches callback.
            LoginManager.getInstance().registerCallback(callbacks, FacebookLoginCallback(this, callback))

            login()
        }
    } catch (e: Exception) {
        Logger2.logException(e)
        showUnexpectedError()
    }
}

/**
 * @return true if the result indicated an error and was handled, false otherwise
 */
fun handleGraphError(activity: FragmentActivity?, result: GraphResponse): Boolean {
    val error = result.error

    return if (error != null) {
        // Prefers the user-facing message and falls back to the recovery message; with neither, a
        // generic error is shown instead of a toast.
        val userMessage = error.errorUserMessage ?: error.errorRecoveryMessage

        Logger2.log(Exception("Facebook Graph API failed: ${result.rawResponse}"),
            if (userMessage == null) 6 else 5)

        if (userMessage != null)
            iToast(activity, userMessage)
        else
            activity.showGenericError()

        true
    } else
        false
}

/**
 * Failures while detaching are only logged, so this can be called unconditionally from teardown.
 */
fun unregisterLoginCallback(callbackManager: CallbackManager?) {
    try {
        if (callbackManager != null)
            LoginManager.getInstance().unregisterCallback(callbackManager)
    } catch (e: Throwable) {
        Logger2.log(e, 5)
    }
}

/**
 * The response's top-level "data" array, or null when there is no JSON body or no such key, goes
 * to addJsonArrayItems with destination and transform.
 */
fun <T : Any> GraphResponse.addGraphData(destination: ArrayList<T>, transform: (JSONObject) -> T?) {
    addJsonArrayItems(jsonObject?.optJSONArray("data"), destination, transform)
}

fun Fragment.performWithFbReadPermissions(callbacks: CallbackManager,
                                          permissions: Set<String>, callback: (Collection<String>?) -> Unit) {
    // Does nothing while the fragment is detached; login is started from the fragment so the
    // result returns to it.
    activity?.let {
        it.refreshFbToken(callbacks, permissions, callback) {
            LoginManager.getInstance().logInWithReadPermissions(this, permissions)
        }
    }
}

fun ToolbarActivity.performWithFbReadPermissions(callbacks: CallbackManager,
                                                 permissions: Set<String>, callback: (Collection<String>?) -> Unit) {
    refreshFbToken(callbacks, permissions, callback) {
        LoginManager.getInstance().logInWithReadPermissions(this, permissions)
    }
}

/** The Facebook token of the signed-in user, if any. */
fun getCurrentToken(): AccessToken? = getCurrentAccessToken()

/** Shows the error of a failed Graph request to the user; true when there was one. */
fun handleResponseError(activity: android.app.Activity?, response: GraphResponse): Boolean =
    handleGraphError(activity as? androidx.fragment.app.FragmentActivity, response)
