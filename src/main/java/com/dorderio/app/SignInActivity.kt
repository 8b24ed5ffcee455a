/*
 * Base sign-in screen that plugs an Android activity into the SignIn flow, choosing SignIn's
 * defaults where both supertypes offer a member. One private flag, exposed as isLoading, is raised
 * by every startActivity variant and cleared in onStart, so the screen knows whether it is handing
 * off to another activity. finish reads that flag to decide whether a guest redirect falls back to
 * continuing as guest, while onActivityResult and onStop forward results and login outcomes to
 * SignIn's handlers.
 */
package com.dorderio.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.app.utilities.unregisterLoginCallback
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.facebook.CallbackManager
import com.dorderio.core.util.Logger2
abstract class SignInActivity : ToolbarActivity(), SignIn {
    final override lateinit var googleClient: GoogleAuthentication

    final override val activity: SignInActivity
        get() = this

    final override lateinit var fbCallbacks: CallbackManager

    final override val visible = false
    final override fun isLandingScreen(): Boolean = true

    var isGuest: Boolean = false

    /**
     * Logged-in here means the stored default credentials are enough to sign in, as decided by
     * canSignInWithDefaults.
     */
    final override fun isLoggedIn(): Boolean = canSignInWithDefaults()

    final override var isRedirectFromGuest: Boolean = false

    var signingIn = false

    final override var isUpgradeFlow = false
    final override var upgradeScheduled = false
    final override var pendingSignIn = false
    final override var activityResultReceived = false

    /**
     * Social login counts as enabled only when a Facebook login button exists; onDestroy uses this
     * to decide whether fbCallbacks is unregistered.
     */
    final override val isSocialLoginEnabled: Boolean
        get() = facebookLoginButton != null

    final override fun startPasswordReset(email: String, resumed: Boolean) {
        super.startPasswordReset(email, resumed)

        // Closing goes through the finish override below, so a guest redirect may still continue
        // as guest here.
        finish()
    }

    override fun finish() {
        // While another activity is being launched the screen is only handing off, so the guest
        // fallback is skipped.
        if (isRedirectFromGuest && !isLoading)
            continueAsGuest(true)

        super.finish()
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Errors thrown by the superclass handling are logged and swallowed so that
        // onSignInActivityResult is still reached for every result.
        try {
            super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Throwable) {
            Logger2.log(e, 6)
        }

        onSignInActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initSignIn()
    }

    override fun onCreateView(savedInstanceState: Bundle?) = super<SignIn>.onCreateView(savedInstanceState)

    final override fun onDestroy() {
        if (isSocialLoginEnabled)
            unregisterLoginCallback(fbCallbacks)

        super.onDestroy()
    }

    final override fun onStart() {
        super.onStart()
        // Coming back to the screen means any launched activity has returned, so both in-progress
        // flags reset and a later finish can trigger the guest fallback.
        signingIn = false
        isLoading = false
    }

    final override fun onStop() {
        // The login outcome is checked and logged before the superclass stop handling runs.
        checkAndLogLoginResult()

        super.onStop()
    }

    var isLoading: Boolean
        get() = signInActivityVisible
        set(value) { signInActivityVisible = value }

    /**
     * A no-op here; both startActivityForResult overrides call it with false for any request code
     * other than -1, and subclasses may override it to react.
     */
    override fun setActivityResultPending(isPending: Boolean) {
        // Do nothing
    }

    final override fun startActivity(intent: Intent) {
        isLoading = true

        super.startActivity(intent)
    }

    final override fun startActivityForResult(intent: Intent, requestCode: Int) {
        if (requestCode != -1)
            setActivityResultPending(false)

        isLoading = true
        super.startActivityForResult(intent, requestCode)
    }

    final override fun startActivityFromChild(child: Activity, intent: Intent, requestCode: Int, options: Bundle?) {
        isLoading = true

        super.startActivityFromChild(child, intent, requestCode, options)
    }

    final override fun startActivityFromFragment(fragment: Fragment, intent: Intent, requestCode: Int, options: Bundle?) {
        isLoading = true

        super.startActivityFromFragment(fragment, intent, requestCode, options)
    }

    @SuppressLint("RestrictedApi")
    final override fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?) {
        if (requestCode != -1)
            setActivityResultPending(false)

        isLoading = true
        super.startActivityForResult(intent, requestCode, options)
    }

    final override val contentView: View?
        get() = findViewById(R.id.progressMain)

    /**
     * SignIn's pop is tried only when ToolbarActivity's returns false, because || short-circuits.
     */
    override fun tryPopScreen() = (super<ToolbarActivity>.tryPopScreen() || super<SignIn>.tryPopScreen())

    // On the sign-in screens offline mode is the session's (the user went on as an offline guest)
    override fun isOfflineMode() = super<SignIn>.isOfflineMode()

    override fun onEventMainThread(event: Event) = super<SignIn>.onEventMainThread(event)

    private var signInActivityVisible = false
}
