/*
 * Supplies the sign-in behaviour an activity takes on by implementing this interface: it starts
 * Google, Facebook and email sign-in, builds the request body, posts it and, once the server
 * accepts, loads the member profile and starts the next screen. Social results come back through
 * onSignInActivityResult, the signInWith… methods pass through signInWithSocial, which waits for
 * the push token and builds RequestParams2, and the complete… and performSignIn methods post it
 * with a response handler that calls back into showEmailError, completeSignIn or the error
 * methods. Success runs onSignInSuccess, then fetchMemberProfileAndProceed, enter and onSignedIn,
 * which clears the task and opens the upgrade or main screen. The implementer holds the shared
 * flags, while preferences hold config timestamps, tokens and first-auth state. initSignIn must
 * run before the buttons or activity results are used, since it creates the Google and Facebook
 * clients.
 */
package com.dorderio.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.dorderio.app.activity.UpgradeActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.MainActivity
import com.dorderio.app.activity.main.SocialRegisterActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.isNetworkFailureCode
import com.dorderio.app.network.toSafeHtmlString
import com.dorderio.app.utilities.GoogleAuthentication
import com.dorderio.app.utilities.clearCookies
import com.dorderio.app.utilities.deviceLanguageAndCountry
import com.dorderio.app.utilities.editor.EditorWebViewer
import com.dorderio.app.utilities.fetchConfig
import com.dorderio.app.utilities.fetchMemberships
import com.dorderio.app.utilities.fetchUserProfile
import com.dorderio.app.utilities.hasPendingInvite
import com.dorderio.app.utilities.hasPremium
import com.dorderio.app.utilities.inSignUpFlow
import com.dorderio.app.utilities.isEnterpriseApp
import com.dorderio.app.utilities.isGuestSession
import com.dorderio.app.utilities.isManagedAccount
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.isTeamMember
import com.dorderio.app.utilities.isValidEmail
import com.dorderio.app.utilities.joinTeam
import com.dorderio.app.utilities.markProfileFetched
import com.dorderio.app.utilities.noConnection
import com.dorderio.app.utilities.onFacebookActivityResult
import com.dorderio.app.utilities.showSignInSupportDialog
import com.dorderio.app.utilities.signOut
import com.dorderio.app.utilities.switchServer
import com.dorderio.app.utilities.test.popup
import com.dorderio.app.utilities.test.signIn
import com.dorderio.app.utilities.themeSettings
import com.dorderio.app.utilities.transferDetails
import com.dorderio.app.utilities.userPrefs
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.Config
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.inflate
import com.dorderio.core.util.showCompat
import com.dorderio.core.util.toast
import com.dorderio.core.util.trimmedOrNull
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.firebase.messaging.FirebaseMessaging
import com.onesignal.OneSignal
import text.LinkHandler
import helpers.fromHtml
import helpers.hasScheme
import tools.hashPassword
import app.search.AppUtils.isOnline
import com.dorderio.app.utilities.RequestParams2
import helpers.createIntent as intentFor
import logging.logDebug
import com.dorderio.core.util.logError
import logging.logWarning
import org.jetbrains.anko.internals.AnkoInternals.internalStartActivity as startActivityWithExtras
import analytics.Analytics
import com.dorderio.app.utilities.appName
import org.json.JSONArray
import org.json.JSONObject
import common.Constants
import base.getBoolean
import app.util.ThemeUtils.formatString
import com.dorderio.app.utilities.hideKeyboard
import base.long
import com.dorderio.app.utilities.prefs
import common.put
import base.remove
import app.util.string
import app.util.ThemeUtils.getString
import java.util.Locale
import kotlin.jvm.internal.Ref
import com.dorderio.app.utilities.changeCompany
import com.dorderio.app.utilities.fetchCompanies
import com.dorderio.app.utilities.isOfflineMode

/**
 * The implementing activity supplies the state properties, finish and setActivityResultPending,
 * and every default method below reads or writes that state through them.
 */
interface SignIn {

    /**
     * Host screen used for finding views, starting activities, reading the launch intent, showing
     * progress and checking the lifecycle.
     */
    val activity: ToolbarActivity

    /**
     * Root of the sign-in form; a null view counts as hidden, because null never equals
     * View.VISIBLE in isViewHidden.
     */
    val contentView: View?

    var fbCallbacks: CallbackManager

    /**
     * Assigned in initSignIn only when isSocialLoginEnabled; the click handlers and
     * onSignInActivityResult that read it sit behind the same check.
     */
    var googleClient: GoogleAuthentication

    /**
     * Read by tryPopScreen together with isViewHidden to decide whether a back press is consumed
     * here.
     */
    val visible: Boolean

    /**
     * Gates creating the Google and Facebook clients, wiring their buttons and the disclaimer, and
     * handling activity results.
     */
    val isSocialLoginEnabled: Boolean

    /**
     * Taken from the REDIRECT_FROM_GUEST_MODE extra; it blocks automatic sign-in, rules out the
     * upgrade screen in onSignedIn and is passed on to the login, registration and next-screen
     * intents.
     */
    var isRedirectFromGuest: Boolean

    /**
     * Taken from the UPGRADE_FLOW extra; it blocks automatic sign-in and allows
     * scheduleUpgradeFlow to run.
     */
    var isUpgradeFlow: Boolean

    /**
     * Keeps scheduleUpgradeFlow from posting more than one delayed onSignedIn.
     */
    var upgradeScheduled: Boolean

    /**
     * Set by startSocialSignIn and never cleared here; checkAndLogLoginResult uses it to tell that
     * a social sign-in was begun.
     */
    var pendingSignIn: Boolean

    /**
     * Set by onSignInActivityResult and cleared by startSocialSignIn, so it reflects only the
     * latest social attempt.
     */
    var activityResultReceived: Boolean

    /**
     * The as? cast gives null when the view is missing or is not a TextView, so layouts without
     * the button skip the ?. calls in onCreateView.
     */
    val facebookLoginButton: TextView?
        get() = activity.findViewById<View>(R.id.bLoginFacebook) as? TextView

    /**
     * Null when the layout has no Google button, and onCreateView then wires nothing.
     */
    val googleLoginButton: View?
        get() = activity.findViewById(R.id.bLoginGoogle)

    /**
     * True only when a session (signed in or guest) already exists and the screen was not opened
     * for an upgrade or a guest redirect. Example: a guest session launched with
     * REDIRECT_FROM_GUEST_MODE gives false, so the form stays for a real sign-in.
     */
    fun canSignInWithDefaults(): Boolean =
        (isSignedIn() || isGuestSession()) && !isUpgradeFlow && !isRedirectFromGuest

    /**
     * True when there is a connection and the sign-in form is not on screen.
     */
    val isIdle: Boolean
        get() = !noConnection(activity) && isViewHidden()

    fun isViewHidden() = contentView?.visibility != View.VISIBLE

    /**
     * Called by onEventMainThread when a continue-with-email event arrives on a layout without an
     * email field.
     */
    fun finish()

    /**
     * Reads the launch flags, resets the per-screen flags, creates the social clients and may
     * enter at once with the existing session.
     */
    fun initSignIn() {
        isRedirectFromGuest = activity.intent.getBooleanExtra("REDIRECT_FROM_GUEST_MODE", false)
        isUpgradeFlow = activity.intent.getBooleanExtra("UPGRADE_FLOW", false)
        // Cleared on every start so a reused implementer cannot skip scheduling or report a stale
        // pending sign-in.
        upgradeScheduled = false
        pendingSignIn = false

        if (isSocialLoginEnabled) {
            googleClient = GoogleAuthentication()
            fbCallbacks = CallbackManager.Factory.create()
        }

        // The landing screen signs in with defaults itself, after its logo animation (loadPages)
        if (canSignInWithDefaults() && activity !is LandingActivity) {
            logDebug("Logged In")
            // autoEnter makes onSignedIn skip the already-seen check for the upgrade screen and
            // gives the reason "Cold start".
            enter(autoEnter = true)
        }
    }

    /**
     * Wires the social buttons; startSocialSignIn runs before either client opens its screen, so
     * checkAndLogLoginResult knows a result is awaited.
     */
    fun onCreateView(savedInstanceState: Bundle?) {
        if (isSocialLoginEnabled) {
            googleLoginButton?.setOnClickListener { startSocialSignIn(); googleClient.startSignIn(activity) }
            facebookLoginButton?.setOnClickListener { startSocialSignIn(); FacebookSignInAction(this)() }
            (activity.findViewById<View>(R.id.tvDisclaimer) as? TextView)?.apply {
                // The disclaimer string is formatted with the terms and privacy URLs, then parsed
                // as HTML, and LinkHandler is attached to the text view so its links respond to
                // taps.
                text = fromHtml(
                    formatString(
                        R.string.by_continuing_you_agree_to_the_s1_terms_of_service_and_s2_privacy_policy,
                        Constants.TERMS_OF_SERVICE_URL,
                        Constants.PRIVACY_POLICY_URL
                    )
                )
                LinkHandler.attach(this)
            }
        }
    }

    /**
     * Runs onSignedIn once, after a 500 ms delay, as a fresh non-guest sign-in; a second call
     * returns at once because upgradeScheduled is already true.
     */
    fun scheduleUpgradeFlow() {
        if (isUpgradeFlow && !upgradeScheduled && !activity.isFinishing) {
            upgradeScheduled = true
            runDelayed(500L) { onSignedIn(autoEnter = false, guest = false) }
        }
    }

    /**
     * Dispatches events by name: a password reset opens the email login only while this screen is
     * at least RESUMED, and continue-with-email focuses the email field.
     */
    fun onEventMainThread(event: Event) {
        when (event.name) {
            "cmdResetPassword" -> startPasswordReset(event.text.orEmpty(), activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
            "cmdContinueWithEmail" -> {
                val emailField = activity.findViewById<View>(R.id.etEmail) as? EditText
                // The 100 ms delay posts the focus request after the current event; a layout
                // without an email field finishes the screen instead.
                if (emailField != null) runDelayed(100L) { emailField.requestFocus() }
                else finish()
            }
        }
    }

    /**
     * Marks that a result arrived, then turns a Google result into an account or an error dialog.
     * Request 802 returning OK starts the Google sign-in again, and request 801 carries the Google
     * account.
     */
    fun onSignInActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultReceived = true

        if (isSocialLoginEnabled) {
            val helper = googleClient
            val activity = activity
            // Any request that yields no account, including a failed or cancelled 801, falls
            // through to onFacebookActivityResult below.
            val account: GoogleSignInAccount? = if (requestCode == 802 && resultCode == Activity.RESULT_OK) {
                helper.startSignIn(activity)
                null
            } else if (requestCode == 801) {
                try {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    // A successful task with a result gives the account; otherwise the error is
                    // shown with the ApiException status code, or null for other exception types.
                    if (task.isSuccessful && task.result != null) task.result
                    else {
                        helper.logAndShowError(activity, task.exception, (task.exception as? ApiException)?.statusCode)
                        null
                    }
                } catch (e: ApiException) {
                    // 12502: a sign in is already in progress, the last signed in account may still be usable
                    val lastAccount =
                        if (e.statusCode == 12502) GoogleSignIn.getLastSignedInAccount(activity.applicationContext)
                        else null
                    // The fallback account is logged only as a warning and then used as if the
                    // sign-in had returned it.
                    if (lastAccount != null) {
                        logWarning(e)
                        lastAccount
                    } else {
                        helper.logAndShowError(activity, e, e.statusCode)
                        null
                    }
                } catch (t: Throwable) {
                    helper.logAndShowError(activity, t, null)
                    null
                }
            } else null

            if (account != null) {
                // Goes straight to the server with no language lookup and no sign-up-flow check,
                // unlike onGoogleSignIn; the null language and country are left out of the body by
                // putOpt.
                if (account.id != null) signInWithGoogle(account, false, null, null, null)
                else {
                    // An account without an id cannot be sent, so the progress is hidden and a
                    // generic failure toast is shown.
                    logError(Exception("Google user ID missing"))
                    activity.setProgressVisibility(View.GONE)
                    toast(
                        activity,
                        getString(R.string.terrible_failure) + "\n" + getString(R.string.please_try_again_soon)
                    )
                }
            } else onFacebookActivityResult(fbCallbacks, requestCode, resultCode, data)
        }
    }

    /**
     * Returns true only when the fragment back stack is empty and the sign-in form is both flagged
     * visible and shown. With an empty stack and the form hidden it hides the progress and returns
     * false; with backStackEntryCount 1 it returns false and touches nothing.
     */
    fun tryPopScreen(): Boolean {
        var consumed = false

        if (activity.supportFragmentManager.backStackEntryCount <= 0) {
            if (visible && !isViewHidden())
                consumed = true
            else
                activity.setProgressVisibility(View.GONE)
        }

        return consumed
    }

    fun openEmailLogin(email: String, forgotPassword: Boolean) {
        // The email is pre-filled as "item", and FORGOT_PASSWORD tells LoginActivity to open on
        // the password reset.
        startActivityWithExtras(
            activity,
            LoginActivity::class.java,
            arrayOf(
                "item" to email,
                "REDIRECT_FROM_GUEST_MODE" to isRedirectFromGuest,
                "FORGOT_PASSWORD" to forgotPassword
            )
        )
    }

    /**
     * During sign-up the Facebook token and profile go to SocialRegisterActivity; otherwise the
     * language is looked up first, and onFacebookLogin runs with reactivate false and no
     * email-consent flag.
     */
    fun signInWithFacebook(
        token: AccessToken,
        email: String?,
        firstName: String?,
        lastName: String?,
        enteredCustomEmail: Boolean
    ) {
        if (inSignUpFlow()) {
            activity.setProgressVisibility(View.GONE)
            startActivityWithExtras(
                activity,
                SocialRegisterActivity::class.java,
                arrayOf(
                    "FACEBOOK_TOKEN" to token,
                    "EMAIL" to email,
                    "ENTERED_CUSTOM_EMAIL" to enteredCustomEmail,
                    "FIRST_NAME" to firstName,
                    "LAST_NAME" to lastName,
                    "REDIRECT_FROM_GUEST_MODE" to isRedirectFromGuest
                )
            )
        } else fetchLanguage(email) { language, countryCode ->
            onFacebookLogin(token, email, firstName, lastName, enteredCustomEmail, false, language, countryCode, null)
        }
    }

    /**
     * Mirrors signInWithFacebook for Google: during sign-up the whole account goes to
     * SocialRegisterActivity, otherwise the device language is resolved before signing in.
     */
    fun onGoogleSignIn(googleAccount: GoogleSignInAccount) {
        if (inSignUpFlow()) {
            activity.setProgressVisibility(View.GONE)
            startActivityWithExtras(
                activity,
                SocialRegisterActivity::class.java,
                arrayOf(
                    "GOOGLE_ACCOUNT" to googleAccount,
                    "REDIRECT_FROM_GUEST_MODE" to isRedirectFromGuest
                )
            )
        } else fetchLanguage(googleAccount.email!!) { language, countryCode ->
            signInWithGoogle(googleAccount, false, language, countryCode, null)
        }
    }

    /**
     * Shows progress and builds the body from the Facebook token and user id.
     * enteredCustomEmailToFix becomes the body's entered_custom_email and the handler's
     * emailConsent, while enteredCustomEmail goes only to the handler, and the request is always a
     * login (newUser false).
     */
    fun onFacebookLogin(
        token: AccessToken,
        email: String?,
        firstName: String?,
        lastName: String?,
        enteredCustomEmail: Boolean,
        reactivate: Boolean,
        language: String?,
        countryCode: String?,
        enteredCustomEmailToFix: Boolean?
    ) {
        activity.setProgressVisibility(View.VISIBLE)
        signInWithSocial(
            token.token,
            token.userId,
            "facebook",
            firstName,
            lastName,
            email,
            language = language,
            countryCode = countryCode,
            enteredCustomEmail = enteredCustomEmailToFix
        ) { params ->
            completeFacebookSignIn(
                token, enteredCustomEmailToFix, email, firstName, lastName, language, countryCode, params,
                enteredCustomEmail, reactivate, false
            )
        }
    }

    /**
     * Shows progress and builds the body from the Google id token and account id, with name and
     * email passed through trimmedOrNull, then posts it as a login (newUser false).
     */
    fun signInWithGoogle(
        account: GoogleSignInAccount,
        reactivate: Boolean,
        language: String?,
        countryCode: String?,
        enteredCustomEmailToFix: Boolean?
    ) {
        activity.setProgressVisibility(View.VISIBLE)
        signInWithSocial(
            account.idToken,
            account.id,
            "google",
            trimmedOrNull(account.givenName),
            trimmedOrNull(account.familyName),
            trimmedOrNull(account.email),
            language = language,
            countryCode = countryCode,
            enteredCustomEmail = enteredCustomEmailToFix
        ) { params ->
            completeGoogleSignIn(account, enteredCustomEmailToFix, language, countryCode, params, reactivate, false)
        }
    }

    /**
     * Grants OneSignal consent, logs the attempt and hides the keyboard, then strips any server
     * suffix, checks the address, refreshes the config and posts the login with the hashed
     * password. A rejected address is reported as typed, suffix included.
     */
    fun signInWithEmail(
        emailWithSuffix: String,
        password: String?,
        firstName: String? = null,
        lastName: String? = null,
        onEmailRejected: ((String) -> Unit)? = null,
        onFailure: ((String) -> Unit)?,
        onInvalidEmail: (String) -> Unit
    ) {
        OneSignal.provideUserConsent(true)
        Analytics.logEvent("Sign in with Email", true, true)
        hideKeyboard(activity, null)

        // Test accounts can pick a server through a suffix on the email address
        var email = emailWithSuffix
        val serverOverride: String? = when {
            emailWithSuffix.contains("@env@") -> {
                var server = email.substringAfter("@env@")
                email = email.substringBefore("@env@")
                if (!server.contains("-app")) server += "-app.example"
                else if (!server.contains(".example")) server += ".example"
                if (!server.endsWith('/')) server += '/'
                if (!hasScheme(server)) server = "http://$server"
                server
            }
            // The fixed suffixes are checked only after @env@, and only at the end of the address.
            email.endsWith("@dev") -> {
                email = email.removeSuffix("@dev")
                "https://dev.app.example/"
            }
            email.endsWith("@qa") -> {
                email = email.removeSuffix("@qa")
                "https://qa.app.example/"
            }
            email.endsWith("@qc") -> {
                email = email.removeSuffix("@qc")
                "https://qc.app.example/"
            }
            // Either suffix maps to the same server; chaining removeSuffix removes whichever one
            // is present.
            email.endsWith("@build") || email.endsWith("@stage") -> {
                email = email.removeSuffix("@build").removeSuffix("@stage")
                "https://build.app.example/"
            }
            // Honoured only in non-live builds; in a live build "@live" stays in the address and
            // goes through the validity check unchanged.
            !Constants.isLive && email.endsWith("@live") -> {
                email = email.removeSuffix("@live")
                "https://app.example/"
            }
            else -> null
        }

        // The override is stored in preferences before switching, and caches are cleared after
        // switching, so the new server starts without the old cached data.
        if (serverOverride != null) {
            prefs(null).put("prefsKeyEnvironmentOverride", serverOverride)
            switchServer(activity, serverOverride, true)
            Cache.clearCaches(false)
        }

        // The login gets no user-does-not-exist handler, and when onFailure is null wrong
        // credentials are reported through onInvalidEmail.
        if (email.isNotEmpty() && email.isValidEmail) {
            fetchConfigAndProceed(email = email, onEmailRejected = onEmailRejected) {
                signInWithSocial(
                    provider = "email",
                    firstName = firstName,
                    lastName = lastName,
                    email = email,
                    password = password
                ) { params ->
                    performSignIn(email, password, firstName, onInvalidEmail, null, onFailure ?: onInvalidEmail, params, false)
                }
            }
        } else (onEmailRejected ?: onInvalidEmail)(emailWithSuffix)
    }

    /**
     * Builds the sign-in body only after the Firebase push-token task completes, so onDone always
     * runs asynchronously. putOpt leaves null values out, and a failed token task simply omits
     * push_token. passwordHash defaults to the hash of password and stays null when password is
     * null.
     */
    fun signInWithSocial(
        token: String? = null,
        id: String? = null,
        provider: String? = null,
        firstName: String? = null,
        lastName: String? = null,
        email: String? = null,
        password: String? = null,
        passwordHash: String? = password?.let { hashPassword(it) } ?: password,
        language: String? = null,
        countryCode: String? = null,
        enteredCustomEmail: Boolean? = null,
        onDone: ((RequestParams2) -> Unit)?
    ) {
        // Logs an extra analytics event while the first_auth preference is true.
        if (prefs(null).getBoolean("first_auth")) Analytics.logEvent("First auth attempt", true, true)

        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            val pushToken = if (task.isSuccessful) task.result else null
            val body = JSONObject()
                .putOpt("token", token)
                .putOpt("id", id)
                .putOpt("provider", provider)
                .putOpt("first_name", firstName)
                .putOpt("last_name", lastName)
                .putOpt("email", email)
                .putOpt("password", passwordHash)
                .putOpt("language", language)
                .putOpt("country", countryCode)
                .putOpt("entered_custom_email", enteredCustomEmail)
                .putOpt("push_token", pushToken)
            onDone?.invoke(RequestParams2(body))
        }
    }

    /**
     * Offline, the attempt is only logged and the progress hidden, with no dialog. Online, any
     * status that is not a network failure is logged with the endpoint chosen by register, then
     * the sign-in error dialog shows the status as its reason under a "could not connect" title.
     */
    fun handleRequestError(
        method: String?,
        result: Any? = null,
        status: Int,
        email: String?,
        register: Boolean = false,
        token: String? = null,
        details: String? = null,
        firstName: String? = null
    ) {
        if (noConnection(activity)) {
            logSignInAttempt(method, register)
            activity.setProgressVisibility(View.GONE)
        } else {
            if (!status.isNetworkFailureCode()) {
                val path = if (!register) "business/users/login" else "business/users"
                if (result == null) logError(Exception("No result for $path, status: $status"))
                else logError(Exception("Weird result for $path $status: ${result.toSafeHtmlString()}"))
            }
            showSignInError(
                method,
                status.toString(),
                email,
                register,
                token,
                formatString(R.string.could_not_connect_to_s_servers, appName()),
                details,
                firstName = firstName
            )
        }
    }

    /**
     * Logs a failed attempt, opens the support dialog with a builder that fills the report, and
     * hides the progress. onDismiss is handed to the dialog, so callers can chain work such as
     * signing out.
     */
    fun showSignInError(
        method: String?,
        reason: String,
        email: String?,
        register: Boolean = false,
        token: String? = null,
        title: String = getString(R.string.can_not_sign_in),
        details: String? = null,
        error: Throwable? = null,
        firstName: String? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        logSignInAttempt(method, register)
        // The report records only whether a token exists, never the token itself, and putOpt drops
        // the null fields.
        showSignInSupportDialog(activity, reason, title, onDismiss) { report: JSONObject ->
            report.putOpt("method", method)
                .put("register", register)
                .put("reason", reason)
                .putOpt("email", email)
                .putOpt("details", details)
                .put("has_token", token != null)
                .putOpt("error", error?.toString())
                .putOpt("first_name", firstName)
        }
        activity.setProgressVisibility(View.GONE)
    }

    /**
     * Tells a registering user the address already exists and offers to log in, reset the password
     * or cancel. Without an email the address text and the reset button are hidden, and the
     * buttons are wired only when showCompat returns a dialog.
     */
    fun showEmailAlreadyExists(method: String?, email: String?) {
        logSignInAttempt(method, true)
        val view = inflate(R.layout.dialog_register_with_existing_email, activity)
        val tvEmail = view.findViewById<TextView>(R.id.tvEmail)
        val bLogin = view.findViewById<View>(R.id.bLogin)
        val bCancel = view.findViewById<View>(R.id.bCancel)
        val bForgotPassword = view.findViewById<View>(R.id.bForgotPassword)

        if (email != null) tvEmail.text = email
        else {
            tvEmail.visibility = View.GONE
            bForgotPassword.visibility = View.GONE
        }

        signIn.emailAlreadyExists.button.login.set(bLogin)
        popup.button.cancel.set(bCancel)
        signIn.emailAlreadyExists.button.forgotPassword.set(bForgotPassword)
        view.findViewById<TextView>(R.id.tvMessage).text =
            formatString(R.string.such_email_already_exists_on_s, appName())

        val dialog = showCompat(activity.alertCompat {
            title = getString(R.string.existing_user_q)
            customView = view
        })

        if (dialog != null) {
            bLogin.setOnClickListener {
                dialog.dismiss()
                // Each button dismisses the dialog before opening the login, which opens with an
                // empty address when email is null.
                openEmailLogin(email.orEmpty(), false)
            }
            bCancel.setOnClickListener { dialog.dismiss() }
            bForgotPassword.setOnClickListener {
                dialog.dismiss()
                openEmailLogin(email.orEmpty(), true)
            }
        }
    }

    /**
     * Always records an unsuccessful attempt; successful ones are tracked in onSignInSuccess with
     * the same first-auth flag.
     */
    fun logSignInAttempt(method: String?, register: Boolean) {
        val firstAuth = prefs(null).getBoolean("first_auth")
        if (register) Analytics.trackSignUp(method, false, firstAuth)
        else Analytics.trackSignIn(method, false, firstAuth)
    }

    /**
     * Uses the device language and country. With a language, onResult runs in the completion of
     * the languages request with those device values. Without one it falls back to "en_us" and the
     * device country, or Locale.US's "US" when that is empty too.
     */
    fun fetchLanguage(email: String?, onResult: (language: String, countryCode: String) -> Unit) {
        val (language, countryCode) = deviceLanguageAndCountry(activity)

        if (language.isNotEmpty()) {
            activity.setProgressVisibility(View.VISIBLE)
            FirestarterK<JSONArray>(activity, "config/languages.json", env = "https://static.app.example/assets/") {
                activity.setProgressVisibility(View.GONE)
                onResult(language, countryCode)
            }
        } else onResult("en_us", if (countryCode.isNotEmpty()) countryCode else Locale.US.country)
    }

    /**
     * Skips the config fetch while the last update is within CONFIG_UPDATE_INTERVAL, and in both
     * cases continues through the email blacklist check. By default proceed enters, with autoEnter
     * equal to force.
     */
    fun fetchConfigAndProceed(
        force: Boolean = false,
        email: String? = null,
        onEmailRejected: ((String) -> Unit)? = null,
        proceed: () -> Unit = { enter(autoEnter = force) }
    ) {
        // Removing the timestamp forces a fetch, but a guest session keeps its timestamp even when
        // forced.
        if (force && !isGuestSession()) prefs(null).remove("prefsKeyLastConfigUpdate")

        if (System.currentTimeMillis() - prefs(null).long("prefsKeyLastConfigUpdate") <= Constants.CONFIG_UPDATE_INTERVAL)
            proceedAfterEmailCheck(force, email, onEmailRejected, proceed)
        else {
            activity.setProgressVisibility(View.VISIBLE)
            activity.fetchConfig({
                activity.setProgressVisibility(View.GONE)
                proceedAfterEmailCheck(force, email, onEmailRejected, proceed)
            })
        }
    }

    /**
     * Stores the session mode, applies the theme, resets the session cache, starts background work
     * for real sign-ins and hands over to onSignedIn. offline means guest: cookies are cleared and
     * the user is marked new.
     */
    fun enter(offline: Boolean = false, autoEnter: Boolean = false) {
        Dorderio.restartPending = false

        if (offline) {
            clearCookies(activity, true)
            Analytics.logEvent("Continue as guest", true, true)
            userPrefs().put("prefsKeyNew", true)
        }

        // Stores true under not_logged_in for a real sign-in and false for a guest, with
        // offline_mode as the opposite.
        prefs(null).put("not_logged_in", !offline)
        prefs(null).put("offline_mode", offline)

        val theme = themeSettings()
        var accentColor: Int? = null
        if (theme != null) {
            val nightMode = theme.nightMode
            // The night mode is applied and saved only when it differs from the current default;
            // without theme settings the status bar colour is reset to null.
            if (nightMode != null && AppCompatDelegate.getDefaultNightMode() != nightMode) {
                prefs(null).put(R.string.prefsKeyTheme, nightMode.toString())
                AppCompatDelegate.setDefaultNightMode(nightMode)
            }
            accentColor = theme.accentColor
        }
        Config.statusBarColor = accentColor

        Cache.sessionItems = emptyList()
        Cache.resetSession()

        if (!offline) {
            // The application context is captured because the intent started by onSignedIn clears
            // this activity's task.
            val appContext = activity.applicationContext
            // runDelayed with 0 posts the work after the current call, so onSignedIn starts the
            // next screen first.
            runDelayed(0L) {
                if (userPrefs().getBoolean("prefsKeyTransferDetails")) runDelayed(0L) { transferDetails(appContext) }
                EditorWebViewer.prepare(appContext)
            }
        }

        onSignedIn(autoEnter, offline)
    }

    /**
     * Chooses UpgradeActivity or MainActivity. Example: a signed-in user without premium or a
     * managed account, with autoEnter false and prefsKeyNew and first_auth both false, gives an
     * inner true, so the main screen opens; with prefsKeyNew true the upgrade opens with reason
     * "Sign up". Guests see it only online and only once per prefsKeyShowedUpgradeToGuest.
     */
    fun onSignedIn(autoEnter: Boolean, guest: Boolean) {
        val intent = if (!isRedirectFromGuest && (!guest || isOnline(activity)) && !hasPremium() &&
            !isManagedAccount() && (autoEnter || !(
                if (guest) prefs(null).getBoolean("prefsKeyShowedUpgradeToGuest")
                else !userPrefs().getBoolean("prefsKeyNew") && !prefs(null).getBoolean("first_auth")
                ))
        ) {
            // Checked in order, so a guest is always "Guest", even when also new or auto-entered.
            val reason = when {
                guest -> "Guest"
                userPrefs().getBoolean("prefsKeyNew") -> "Sign up"
                !autoEnter -> "Sign in"
                else -> "Cold start"
            }
            intentFor(activity, UpgradeActivity::class.java, arrayOf("argReason" to reason))
        } else {
            // A valid drawer index reuses that item's intent, retargeted to MainActivity; -1 or an
            // index outside the list gives a plain MainActivity intent. Example: with 5 items,
            // index 5 gives null.
            val drawerItemIndex = activity.intent.getIntExtra("extra_drawer_item", -1)
            val drawerItem =
                if (-1 < drawerItemIndex && drawerItemIndex < Config.drawerItems.size) Config.drawerItems[drawerItemIndex]
                else null
            drawerItem?.intent?.setClass(activity, MainActivity::class.java)
                ?.putExtra("argStartSession", true)?.putExtra("argAutoEnter", autoEnter)
                ?: intentFor(
                    activity,
                    MainActivity::class.java,
                    arrayOf("argStartSession" to true, "argAutoEnter" to autoEnter)
                )
        }

        if (isRedirectFromGuest) intent.putExtra("REDIRECT_FROM_GUEST_MODE", true)
        // CLEAR_TASK together with NEW_TASK removes the current task, so back cannot return to the
        // sign-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    /** Goes on unless the email's provider is blacklisted; without [proceed] it enters (as a guest when [force]). */
    fun proceedAfterEmailCheck(
        force: Boolean,
        email: String?,
        onEmailRejected: ((String) -> Unit)?,
        proceed: (() -> Unit)?
    ) {
        // The blacklist is checked only when not forced and when both an email and a rejection
        // callback are given. The provider is the text after the first '@', or the whole string
        // when there is none.
        if (!force && email != null && onEmailRejected != null) {
            val provider = email.substringAfter('@')
            val blacklistedProviders = Dorderio.emailBlacklist
            if (blacklistedProviders != null && blacklistedProviders.contains(provider)) {
                Analytics.track("blacklisted_provider", mapOf("provider" to provider))
                onEmailRejected(email)
            } else proceed?.invoke() ?: enter(offline = force)
        } else proceed?.invoke() ?: enter(offline = force)
    }

    /**
     * Tracks the success, then a registration enters directly without a profile fetch. An
     * enterprise user who is not yet a member but has an invite joins the team first, and everyone
     * else loads the profile of team 1.
     */
    private fun onSignInSuccess(method: String, register: Boolean, teamInvite: String?) {
        val firstAuth = prefs(null).getBoolean("first_auth")
        if (register) Analytics.trackSignUp(method, true, firstAuth)
        else Analytics.trackSignIn(method, true, firstAuth)

        if (register) {
            activity.setProgressVisibility(View.GONE)
            enter()
            return
        }

        if (isEnterpriseApp() && !isTeamMember() && (teamInvite != null || hasPendingInvite())) {
            activity.setProgressVisibility(View.VISIBLE)
            joinTeam(activity) { fetchMemberProfileAndProceed(1) }
            return
        }

        fetchMemberProfileAndProceed(1)
    }

    /**
     * Team 1 with a cached member enters at once. Otherwise the profile and the memberships load
     * in parallel, and checkCompletion acts only when both callbacks have run. Example:
     * memberships first gives (false, true) and nothing happens; the profile then failing gives
     * (true, true) with an error.
     */
    private fun fetchMemberProfileAndProceed(team: Int) {
        if (team == 1 && Cache.teamMember != null) {
            markProfileFetched(team, true)
            enter()
            return
        }

        activity.setProgressVisibility(View.VISIBLE)
        var profileFetched = false
        var membershipsFetched = false
        var error: Any? = null

        fun checkCompletion() {
            if (profileFetched && membershipsFetched) {
                if (error == null) {
                    activity.setProgressVisibility(View.GONE)
                    markProfileFetched(team, true)
                    enter()
                } else if (noConnection(activity)) {
                    logSignInAttempt("team", false)
                    signOut(activity)
                } else {
                    showSignInError(
                        "team",
                        error.toString(),
                        prefs(null).string("user_email"),
                        token = storedToken,
                        onDismiss = { signOut(activity) }
                    )
                }
            }
        }

        fetchUserProfile(
            activity,
            team,
            onSuccess = {
                profileFetched = true
                checkCompletion()
            },
            onFailure = {
                error = it
                profileFetched = true
                checkCompletion()
            }
        )
        fetchMemberships(activity, team) {
            membershipsFetched = true
            checkCompletion()
        }
    }

    /**
     * Prefers the stored Google token over the Facebook one; only whether a key exists is checked,
     * not its value.
     */
    val storedToken: String?
        get() = when {
            prefs(null).contains("userProfileKeyGoogleToken") -> prefs(null).string("userProfileKeyGoogleToken")
            prefs(null).contains("userProfileKeyFacebookToken") -> prefs(null).string("userProfileKeyFacebookToken")
            else -> null
        }

    /** Sends the email sign-in (or, with [reactivate], the reactivation of the account); EmailSignInResponseHandler handles the answer. */
    fun performSignIn(
        email: String?,
        password: String?,
        firstName: String?,
        onInvalidEmail: ((String) -> Unit)?,
        onUserDoesNotExist: ((String) -> Unit)?,
        onWrongCredentials: (String) -> Unit,
        params: RequestParams2,
        reactivate: Boolean
    ) {
        // Posts to the login endpoint, adding reactivate_account when reactivating. Null email,
        // name and password reach the handler as empty strings.
        FirestarterK<JSONObject>(
            activity,
            if (reactivate) "business/users/login?reactivate_account=true" else "business/users/login",
            params,
            Constants.apiUrl(),
            post = true,
            handleCookies = true,
            completion = EmailSignInResponseHandler(
                reactivate, this, onInvalidEmail, onWrongCredentials, email.orEmpty(), onUserDoesNotExist,
                firstName.orEmpty(), password.orEmpty(), params
            )
        )
    }

    /** Sends the Facebook sign-in, or the registration for a [newUser]; FacebookSignInResponseHandler handles the answer. */
    fun completeFacebookSignIn(
        token: AccessToken,
        emailConsent: Boolean?,
        email: String?,
        firstName: String?,
        lastName: String?,
        languageCode: String?,
        countryCode: String?,
        postParams: RequestParams2,
        enteredCustomEmail: Boolean,
        reactivate: Boolean,
        newUser: Boolean
    ) {
        // newUser takes precedence: newUser with reactivate still posts to "business/users", and
        // isRegistration marks that request.
        FirestarterK<JSONObject>(
            activity,
            if (newUser) "business/users"
            else if (reactivate) "business/users/login?reactivate_account=true"
            else "business/users/login",
            postParams,
            Constants.apiUrl(),
            post = true,
            handleCookies = true,
            isRegistration = newUser,
            completion = FacebookSignInResponseHandler(
                reactivate, newUser, this, token, firstName, lastName, enteredCustomEmail, languageCode, countryCode,
                emailConsent, email, postParams
            )
        )
    }

    /** Sends the Google sign-in, or the registration for a [newUser]; GoogleSignInResponseHandler handles the answer. */
    fun completeGoogleSignIn(
        account: GoogleSignInAccount,
        emailConsent: Boolean?,
        languageCode: String?,
        countryCode: String?,
        postParams: RequestParams2,
        reactivate: Boolean,
        newUser: Boolean
    ) {
        FirestarterK<JSONObject>(
            activity,
            if (newUser) "business/users"
            else if (reactivate) "business/users/login?reactivate_account=true"
            else "business/users/login",
            postParams,
            Constants.apiUrl(),
            post = true,
            handleCookies = true,
            isRegistration = newUser,
            completion = GoogleSignInResponseHandler(reactivate, newUser, this, account, languageCode, countryCode, emailConsent, postParams)
        )
    }

    /** The session of a [method] sign-in is stored: a null [message] completes the sign-in, else it is shown on the email field. */
    fun showEmailError(title: String?, message: String?, referredBySocial: Boolean) {
        // With no message, title (defaulting to "email") becomes the method and referredBySocial
        // becomes the newUser flag of completeSignIn; otherwise the message is set as the error of
        // the email field, if the layout has one.
        if (message == null) completeSignIn(title ?: "email", null, referredBySocial)
        else (activity.findViewById<View>(R.id.etEmail) as? TextView)?.error = message
    }

    /** Finishes a stored sign-in; with [companyDomain] (SSO) the user enters that company. */
    fun completeSignIn(method: String, companyDomain: String?, newUser: Boolean) {
        // A company whose domain matches goes through selectCompany and skips onSignInSuccess; no
        // match, or a null list, falls back to the plain success path.
        if (companyDomain == null) onSignInSuccess(method, newUser, null)
        else activity.fetchCompanies(true) { _, _, companies ->
            val company = companies?.firstOrNull { it.domain == companyDomain }
            if (company != null) selectCompany(company.id)
            else onSignInSuccess(method, newUser, null)
        }
    }

    /** Switches to the company, then loads the member profile and enters. */
    fun selectCompany(companyId: Int) {
        activity.setProgressVisibility(View.VISIBLE)
        // The company id is passed as the team, so only company 1 can use the cached-member
        // shortcut in fetchMemberProfileAndProceed.
        changeCompany(companyId, activity, { fetchMemberProfileAndProceed(companyId) })
    }

    /** Both requests about the company are done: enters, or reports the failed status. */
    fun onCompanyDataLoaded(
        companyId: Int,
        detailsLoaded: Ref.BooleanRef,
        companyLoaded: Ref.BooleanRef,
        errorStatus: Ref.ObjectRef<Int?>
    ) {
        // Called after each of the two requests; it returns until both flags are set, and a null
        // status means both succeeded.
        if (!detailsLoaded.element || !companyLoaded.element) return
        val status = errorStatus.element
        if (status == null) fetchMemberProfileAndProceed(companyId)
        else fetchAndProceed(
            "company", status.toString(), prefs(null).string("user_email"), token = storedToken,
            callback = FetchCompaniesClearSessionAction(this)
        )
    }

    /** A request the sign-in needs failed: the error is shown, and [callback] runs once it is dismissed. */
    fun fetchAndProceed(
        method: String?,
        reason: String,
        email: String?,
        register: Boolean = false,
        token: String? = null,
        callback: (() -> Unit)? = null
    ) = showSignInError(method, reason, email, register, token, onDismiss = callback)

    /**
     * Shows the sign-in error with the default title, passing on the error and first name for the
     * support report.
     */
    fun handleSignInFailure(
        method: String?,
        reason: String,
        email: String?,
        register: Boolean = false,
        token: String? = null,
        firstName: String? = null,
        error: Throwable? = null
    ) = showSignInError(method, reason, email, register, token, error = error, firstName = firstName)

    /** Ends the loading of a failed [method] request: the attempt is logged and the progress hidden. */
    fun setLoadingState(method: String?, register: Boolean) {
        logSignInAttempt(method, register)
        activity.setProgressVisibility(View.GONE)
    }

    /** The user went on in offline (guest) mode while a request ran: its answer is dropped. */
    fun isOfflineMode(): Boolean = isOfflineMode

    /** Checks the address: an unknown one goes to [onNewEmail], a known one (wrong or no password) to [onKnownEmail]. */
    fun checkEmail(
        email: String,
        password: String?,
        onInvalidEmail: (String) -> Unit,
        onNewEmail: (String) -> Unit,
        onKnownEmail: (String) -> Unit
    ) {
        // The address is trimmed before the check, and the trimmed value is what every callback
        // receives; a blacklisted provider is also reported through onInvalidEmail.
        val address = email.trim()
        if (!address.isValidEmail) onInvalidEmail(address)
        else fetchConfigAndProceed(email = address, onEmailRejected = onInvalidEmail) {
            activity.setProgressVisibility(View.VISIBLE)
            // The auto-filled password is the stored hash
            signInWithSocial(provider = "email", email = address, passwordHash = password) { params ->
                performSignIn(address, password, null, onInvalidEmail, onNewEmail, onKnownEmail, params, false)
            }
        }
    }

    /** Builds the email sign-in request with [password], else with the stored hash [autoFillPassword]. */
    fun signInWithCredentials(email: String?, password: String, autoFillPassword: String, callback: (RequestParams2) -> Unit) =
        if (password.isNotEmpty()) signInWithSocial(provider = "email", email = email, password = password, onDone = callback)
        else signInWithSocial(provider = "email", email = email, passwordHash = autoFillPassword, onDone = callback)

    /**
     * Same as canSignInWithDefaults, so it is false on upgrade or guest-redirect screens even when
     * a session exists.
     */
    fun isLoggedIn(): Boolean = canSignInWithDefaults()

    /** Called when an activity is started for a result (true) or the result is no longer awaited. */
    fun setActivityResultPending(pending: Boolean)

    /** Opens the email log-in to reset the password, only while this screen is in front. */
    fun startPasswordReset(email: String, resumed: Boolean) {
        if (resumed) openEmailLogin(email, true)
    }

    /** Whether a sign-in can start now (not while offline). */
    fun canSignIn(): Boolean = !noConnection(activity)

    /** Enters as a guest once the config is up to date; [force] fetches it anyway. */
    fun continueAsGuest(force: Boolean) = fetchConfigAndProceed(force) { enter(offline = true) }

    /** A Google or Facebook sign-in leaves for another screen; its result is awaited. */
    fun startSocialSignIn() {
        pendingSignIn = true
        // Clearing this stops a result from an earlier attempt from counting for the new one.
        activityResultReceived = false
    }

    /** A screen closing while a social sign-in never got its result logs the attempt as failed. */
    fun checkAndLogLoginResult() {
        // Only a finishing screen whose social sign-in got no activity result logs a failure; a
        // result, whether successful or not, prevents it.
        if (activity.isFinishing && pendingSignIn && !activityResultReceived) logSignInAttempt("social", false)
    }
}
