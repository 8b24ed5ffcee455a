/*
 * Sends the device's push identifiers, a Firebase token and a OneSignal id, to the server's login
 * endpoint together with the user's stored credentials. registerPushSubscription re-enters itself
 * after an asynchronous Firebase token fetch and leaves the object attached as a OneSignal
 * subscription observer while no OneSignal id is known. The implementer's push user id, set before
 * the request and compared again in the response callback, discards responses that arrive after
 * the logged user changed. A persisted flag marks registration done only once both identifiers
 * reached the server, after which later calls just detach the observer.
 */
package com.dorderio.app

import app.billing2.Defaults
import app.resources.EnvironmentConfig

import android.content.Context
import app.networkcheck.ApiResponse
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.lock
import com.dorderio.app.network.silentSignInLatch
import com.dorderio.app.utilities.appInfoJson
import com.dorderio.app.utilities.hashedPassword
import com.dorderio.app.utilities.storedFirebaseToken
import com.dorderio.app.utilities.storedOneSignalId
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.utilities.userId
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OSSubscriptionObserver
import com.onesignal.OSSubscriptionStateChanges
import com.onesignal.OneSignal
import com.dorderio.core.util.Logger2
import app.util.Prefs
import java.net.HttpURLConnection

interface SubscriptionObserver : OSSubscriptionObserver {
    override fun onOSSubscriptionChanged(changes: OSSubscriptionStateChanges?)

    fun registerPushSubscription(firebaseToken: String? = storedFirebaseToken, oneSignalId: String? = storedOneSignalId) {
        // Stops listening once registration is known to be done.
        if (Prefs.getPreferences(null).contains("prefsKeyPushRegistered") && Prefs.getBoolean(Prefs.getPreferences(null), "prefsKeyPushRegistered")) {
            OneSignal.removeSubscriptionObserver(this)
            return
        }

        if (firebaseToken == null) {
            Logger2.d("Fetch Firebase token and register on server")
            // The method re-enters with the fetched token, or an empty string when the result is
            // null, and reads the OneSignal id from storage again; a failed task is not retried
            // here.
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful)
                    registerPushSubscription(task.result ?: "")
            }
            return
        }

        Logger2.d("Wait for push subscription and register on server")

        // Do not process incoming changes due to a changing logged user
        setPushUserId(userId)

        // userId is read again for this comparison, so a user change between the two reads cancels
        // registration.
        if (getPushUserId() != userId) {
            Logger2.d("Logged out or user changed, cancelling push subscription")
            return
        }

        // Do not process incoming changes if silent sign in is in progress
        if (synchronized(lock) { silentSignInLatch.count } > 0) {
            Logger2.d("Silent sign in in progress, cancelling push subscription")
            OneSignal.removeSubscriptionObserver(this)
            return
        }

        // firebaseToken is non-null from here; with no OneSignal id and an empty token there is
        // nothing to send, so the method only waits for a subscription change.
        if (oneSignalId == null && !firebaseToken.isNotEmpty()) {
            Logger2.d("Waiting for push subscription")
            OneSignal.addSubscriptionObserver(this)
            return
        }

        Logger2.d("Registering push subscription")

        val googleToken = Prefs.getString(Prefs.getPreferences(null), "userProfileKeyGoogleToken")
        val facebookToken = Prefs.getString(Prefs.getPreferences(null), "userProfileKeyFacebookToken")
        val authId = Prefs.getString(Prefs.getPreferences(null), "auth_id")
        val userEmail = Prefs.getString(Prefs.getPreferences(null), "user_email")
        val password = hashedPassword
        val jsonObject = appInfoJson
        var doRequest = true

        if (oneSignalId != null)
            jsonObject.put("onesignal", oneSignalId)

        if (firebaseToken.isNotEmpty())
            jsonObject.put("push_token", firebaseToken)

        // Credential precedence is Google token, then Facebook token, then email with hashed
        // password; for example, with both social tokens stored only auth_type google is sent.
        when {
            googleToken.isNotEmpty() -> {
                jsonObject.put("auth_type", "google")
                    .put("auth_token", googleToken)

                if (authId.isNotEmpty())
                    jsonObject.put("auth_id", authId)

                if (userEmail.isNotEmpty())
                    jsonObject.put("email", userEmail)
            }
            facebookToken.isNotEmpty() -> {
                jsonObject.put("auth_type", "facebook")
                    .put("auth_token", facebookToken)

                if (authId.isNotEmpty())
                    jsonObject.put("auth_id", authId)

                if (userEmail.isNotEmpty())
                    jsonObject.put("email", userEmail)
            }
            // No token and no password leave nothing to authenticate with, so the request is
            // skipped, though the OneSignal wait below still applies.
            password.isEmpty() -> {
                Logger2.e(Exception("User has no authentication data"))
                doRequest = false
            }
            else -> jsonObject.put("email", userEmail)
                .put("password", password)
        }

        if (doRequest) {
            val postParams = jsonObject.toRequestBody()

            // A null context is passed when the implementer is not a Context.
            FirestarterK(
                this as? Context,
                "business/users/login",
                postParams,
                EnvironmentConfig.getApiUrl(),
                true
            ) { response: ApiResponse<Any?> ->
                when {
                    // Any response arriving after the push user id stopped matching userId is
                    // ignored.
                    getPushUserId() != userId ->
                        Logger2.d("Logged out or user changed, cancelling push subscription")
                    response.body != null && response.statusCode == HttpURLConnection.HTTP_OK -> {
                        // The done flag is stored only when both identifiers were sent, so a
                        // partial success leaves a later call free to register again.
                        if (oneSignalId != null && firebaseToken.isNotEmpty()) {
                            Logger2.d("Successfully registered push subscription!")
                            Prefs.put(Prefs.getPreferences(null), "prefsKeyPushRegistered", true)
                        } else {
                            if (oneSignalId == null)
                                Logger2.w("Successfully registered push subscription! But OneSignal token still missing")
                            else
                                Logger2.w("Successfully registered push subscription! But Firebase token still missing")
                        }
                    }
                    else -> Logger2.w("Failed to register push subscription, ${response.statusCode}")
                }
            }
        }

        // Even after a request carrying only the Firebase token, the observer is attached so a
        // later OneSignal subscription change reaches onOSSubscriptionChanged.
        if (oneSignalId == null) {
            Logger2.d("Waiting for push subscription")
            OneSignal.addSubscriptionObserver(this)
        }
    }

    /**
     * Implementers must return the value last given to setPushUserId, since both the check right
     * after setting and the check in the response callback compare it with userId.
     */
    fun getPushUserId(): String

    fun setPushUserId(userId: String)

    fun onEventMainThread(event: Event)
}
