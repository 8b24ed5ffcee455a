package com.dorderio.app

import android.app.Activity
import android.content.Intent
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
import com.dorderio.app.utilities.GoogleAuthentication.GoogleSignInHelper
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
import com.dorderio.app.utilities.loginWithFacebook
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
import com.dorderio.core.util.showSafely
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
import org.jetbrains.anko.intentFor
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

interface SignIn {

    val activity: ToolbarActivity

    val contentView: View?

    var callbackManager: CallbackManager

    var googleSignInHelper: GoogleSignInHelper

    val isVisible: Boolean

    val isSocialLoginEnabled: Boolean

    var isRedirectFromGuest: Boolean

    var isUpgradeFlow: Boolean

    var upgradeScheduled: Boolean

    var pendingSignIn: Boolean

    var activityResultReceived: Boolean

    val facebookLoginButton: TextView?
        get() = activity.findViewById<View>(R.id.bLoginFacebook) as? TextView

    val googleLoginButton: View?
        get() = activity.findViewById(R.id.bLoginGoogle)

    val canSignInWithDefaults: Boolean
        get() = (isSignedIn() || isGuestSession()) && !isUpgradeFlow && !isRedirectFromGuest

    val isIdle: Boolean
        get() = !noConnection(activity) && isViewHidden()

    fun isViewHidden() = contentView?.visibility != View.VISIBLE

    fun finish()

    fun showEmailError(title: String?, message: String?, referredBySocial: Boolean)

    fun initSignIn() {
        isRedirectFromGuest = activity.intent.getBooleanExtra("REDIRECT_FROM_GUEST_MODE", false)
        isUpgradeFlow = activity.intent.getBooleanExtra("UPGRADE_FLOW", false)
        upgradeScheduled = false
        pendingSignIn = false

        if (isSocialLoginEnabled) {
            googleSignInHelper = GoogleSignInHelper()
            callbackManager = CallbackManager.Factory.create()
        }

        if (canSignInWithDefaults) {
            logDebug("Logged In")
            enter(autoEnter = true)
        }
    }

    fun onCreateView() {
        if (isSocialLoginEnabled) {
            googleLoginButton?.setOnClickListener { googleSignInHelper.signIn(activity) }
            facebookLoginButton?.setOnClickListener { loginWithFacebook(activity, callbackManager) }
            (activity.findViewById<View>(R.id.tvDisclaimer) as? TextView)?.apply {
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

    fun scheduleUpgradeFlow() {
        if (isUpgradeFlow && !upgradeScheduled && !activity.isFinishing) {
            upgradeScheduled = true
            runDelayed(500L) { onSignedIn(autoEnter = false, guest = false) }
        }
    }

    fun onEventMainThread(event: Event) {
        when (event.name) {
            "cmdResetPassword" -> if (activity.resumed) openEmailLogin("", true)
            "cmdContinueWithEmail" -> {
                val emailField = activity.findViewById<View>(R.id.etEmail) as? EditText
                if (emailField != null) runDelayed(100L) { emailField.requestFocus() }
                else finish()
            }
        }
    }

    fun onSignInActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultReceived = true

        if (isSocialLoginEnabled) {
            val helper = googleSignInHelper
            val activity = activity
            val account: GoogleSignInAccount? = if (requestCode == 802 && resultCode == Activity.RESULT_OK) {
                helper.signIn(activity)
                null
            } else if (requestCode == 801) {
                try {
                    val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                    if (task.isSuccessful && task.result != null) task.result
                    else {
                        helper.onSignInFailed(activity, task.exception, (task.exception as? ApiException)?.statusCode)
                        null
                    }
                } catch (e: ApiException) {
                    // 12502: a sign in is already in progress, the last signed in account may still be usable
                    val lastAccount =
                        if (e.statusCode == 12502) GoogleSignIn.getLastSignedInAccount(activity.applicationContext)
                        else null
                    if (lastAccount != null) {
                        logWarning(e)
                        lastAccount
                    } else {
                        helper.onSignInFailed(activity, e, e.statusCode)
                        null
                    }
                } catch (t: Throwable) {
                    helper.onSignInFailed(activity, t, null)
                    null
                }
            } else null

            if (account != null) {
                if (account.id != null) signInWithGoogle(account, false, null, null, null)
                else {
                    logError(Exception("Google user ID missing"))
                    activity.setProgressVisibility(View.GONE)
                    toast(
                        activity,
                        getString(R.string.terrible_failure) + "\n" + getString(R.string.please_try_again_soon)
                    )
                }
            } else onFacebookActivityResult(callbackManager, requestCode, resultCode, data)
        }
    }

    fun handleBackPress(): Boolean {
        var consumed = false

        if (activity.supportFragmentManager.backStackEntryCount <= 0) {
            if (isVisible && !isViewHidden())
                consumed = true
            else
                activity.setProgressVisibility(View.GONE)
        }

        return consumed
    }

    fun openEmailLogin(email: String, forgotPassword: Boolean) {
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
            signInWith(
                token, enteredCustomEmailToFix, email, firstName, lastName, language, countryCode, params,
                enteredCustomEmail, reactivate, false
            )
        }
    }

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
            signInWith(account, enteredCustomEmailToFix, language, countryCode, params, reactivate, false)
        }
    }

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
            email.endsWith("@build") || email.endsWith("@stage") -> {
                email = email.removeSuffix("@build").removeSuffix("@stage")
                "https://build.app.example/"
            }
            !Constants.isLive && email.endsWith("@live") -> {
                email = email.removeSuffix("@live")
                "https://app.example/"
            }
            else -> null
        }

        if (serverOverride != null) {
            prefs(null).put("prefsKeyEnvironmentOverride", serverOverride)
            switchServer(activity, serverOverride, true)
            Cache.clear(false)
        }

        if (email.isNotEmpty() && isValidEmail(email)) {
            fetchConfigAndProceed(email = email, onEmailRejected = onEmailRejected) {
                signInWithSocial(
                    provider = "email",
                    firstName = firstName,
                    lastName = lastName,
                    email = email,
                    password = password
                ) { params ->
                    signInWith(email, password, firstName, onEmailRejected, onFailure, onInvalidEmail, params, false)
                }
            }
        } else (onEmailRejected ?: onInvalidEmail)(emailWithSuffix)
    }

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

    fun handleRequestError(
        method: String?,
        result: Any? = null,
        status: Int,
        email: String?,
        register: Boolean = false,
        token: String?,
        details: String? = null
    ) {
        if (noConnection(activity)) {
            trackSignInFailure(method, register)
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
                details
            )
        }
    }

    fun showSignInError(
        method: String?,
        reason: String,
        email: String?,
        register: Boolean = false,
        token: String? = null,
        title: String = getString(R.string.can_not_sign_in),
        details: String? = null,
        error: Throwable? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        trackSignInFailure(method, register)
        showSignInSupportDialog(activity, reason, title, onDismiss) { report: JSONObject ->
            report.putOpt("method", method)
                .put("register", register)
                .put("reason", reason)
                .putOpt("email", email)
                .putOpt("details", details)
                .put("has_token", token != null)
                .putOpt("error", error?.toString())
        }
        activity.setProgressVisibility(View.GONE)
    }

    fun showEmailAlreadyExists(method: String?, email: String?) {
        trackSignInFailure(method, true)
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

        val dialog = showSafely(alertCompat(activity, getString(R.string.existing_user_q), view, null, null))

        if (dialog != null) {
            bLogin.setOnClickListener {
                dialog.dismiss()
                openEmailLogin(email.orEmpty(), false)
            }
            bCancel.setOnClickListener { dialog.dismiss() }
            bForgotPassword.setOnClickListener {
                dialog.dismiss()
                openEmailLogin(email.orEmpty(), true)
            }
        }
    }

    fun trackSignInFailure(method: String?, register: Boolean) {
        val firstAuth = prefs(null).getBoolean("first_auth")
        if (register) Analytics.trackSignUp(method, false, firstAuth)
        else Analytics.trackSignIn(method, false, firstAuth)
    }

    fun fetchLanguage(email: String?, onResult: (language: String, countryCode: String) -> Unit) {
        val (language, countryCode) = deviceLanguageAndCountry(activity)

        if (language.isNotEmpty()) {
            activity.setProgressVisibility(View.VISIBLE)
            FirestarterK<JSONArray>(activity, "config/languages.json", serverUrl = "https://static.app.example/assets/") {
                activity.setProgressVisibility(View.GONE)
                onResult(language, countryCode)
            }
        } else onResult("en_us", if (countryCode.isNotEmpty()) countryCode else Locale.US.country)
    }

    fun fetchConfigAndProceed(
        force: Boolean = false,
        email: String? = null,
        onEmailRejected: ((String) -> Unit)? = null,
        proceed: () -> Unit = { enter(autoEnter = force) }
    ) {
        if (force && !isGuestSession()) prefs(null).remove("prefsKeyLastConfigUpdate")

        if (System.currentTimeMillis() - prefs(null).long("prefsKeyLastConfigUpdate") <= Constants.CONFIG_UPDATE_INTERVAL)
            proceedUnlessBlacklisted(force, email, onEmailRejected, proceed)
        else {
            activity.setProgressVisibility(View.VISIBLE)
            fetchConfig(activity) {
                activity.setProgressVisibility(View.GONE)
                proceedUnlessBlacklisted(force, email, onEmailRejected, proceed)
            }
        }
    }

    fun enter(offline: Boolean = false, autoEnter: Boolean = false) {
        Dorderio.restartPending = false

        if (offline) {
            clearCookies(activity, true)
            Analytics.logEvent("Continue as guest", true, true)
            userPrefs().put("prefsKeyNew", true)
        }

        prefs(null).put("not_logged_in", !offline)
        prefs(null).put("offline_mode", offline)

        val theme = themeSettings()
        var accentColor: Int? = null
        if (theme != null) {
            val nightMode = theme.nightMode
            if (nightMode != null && AppCompatDelegate.getDefaultNightMode() != nightMode) {
                prefs(null).put(R.string.prefsKeyTheme, nightMode.toString())
                AppCompatDelegate.setDefaultNightMode(nightMode)
            }
            accentColor = theme.accentColor
        }
        Config.applyAccentColor(accentColor)

        Cache.sessionItems = emptyList()
        Cache.resetSession()

        if (!offline) {
            val appContext = activity.applicationContext
            runDelayed(0L) {
                if (userPrefs().getBoolean("prefsKeyTransferDetails")) runDelayed(0L) { transferDetails(appContext) }
                EditorWebViewer.prepare(appContext)
            }
        }

        onSignedIn(autoEnter, offline)
    }

    fun onSignedIn(autoEnter: Boolean, guest: Boolean) {
        val intent = if (!isRedirectFromGuest && (!guest || isOnline(activity)) && !hasPremium() &&
            !isManagedAccount() && (autoEnter || !(
                if (guest) prefs(null).getBoolean("prefsKeyShowedUpgradeToGuest")
                else !userPrefs().getBoolean("prefsKeyNew") && !prefs(null).getBoolean("first_auth")
                ))
        ) {
            val reason = when {
                guest -> "Guest"
                userPrefs().getBoolean("prefsKeyNew") -> "Sign up"
                !autoEnter -> "Sign in"
                else -> "Cold start"
            }
            intentFor(activity, UpgradeActivity::class.java, arrayOf("argReason" to reason))
        } else {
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
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
    }

    private fun proceedUnlessBlacklisted(
        force: Boolean,
        email: String?,
        onEmailRejected: ((String) -> Unit)?,
        proceed: () -> Unit
    ) {
        if (!force && email != null && onEmailRejected != null) {
            val provider = email.substringAfter('@')
            val blacklistedProviders = Dorderio.blacklistedProviders
            if (blacklistedProviders != null && blacklistedProviders.contains(provider)) {
                Analytics.track("blacklisted_provider", mapOf("provider" to provider))
                onEmailRejected(email)
            } else proceed()
        } else proceed()
    }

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
                    trackSignInFailure("team", false)
                    signOut(activity)
                } else {
                    showSignInError(
                        "team",
                        error.toString(),
                        prefs(null).string("user_email"),
                        token = storedToken(),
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

    private fun storedToken(): String? =
        when {
            prefs(null).contains("userProfileKeyGoogleToken") -> prefs(null).string("userProfileKeyGoogleToken")
            prefs(null).contains("userProfileKeyFacebookToken") -> prefs(null).string("userProfileKeyFacebookToken")
            else -> null
        }

    private fun signInWith(
        email: String,
        password: String?,
        firstName: String?,
        onEmailRejected: ((String) -> Unit)?,
        onFailure: ((String) -> Unit)?,
        onInvalidEmail: (String) -> Unit,
        params: RequestParams2,
        reactivate: Boolean
    ) {
        FirestarterK<JSONObject>(
            activity,
            if (reactivate) "business/users/login?reactivate_account=true" else "business/users/login",
            params,
            Constants.apiUrl(),
            post = true,
            handleCookies = true
        ) { response ->
            if (response.result != null && response.status == 200) onSignInSuccess("email", false, null)
            else handleRequestError("email", response.result, response.status, email, false, null)
        }
    }

    private fun signInWith(
        token: AccessToken,
        enteredCustomEmailToFix: Boolean?,
        email: String?,
        firstName: String?,
        lastName: String?,
        language: String?,
        countryCode: String?,
        params: RequestParams2,
        enteredCustomEmail: Boolean,
        reactivate: Boolean,
        register: Boolean
    ): FirestarterK<JSONObject> = FirestarterK(
        activity,
        if (register) "business/users"
        else if (reactivate) "business/users/login?reactivate_account=true"
        else "business/users/login",
        params,
        Constants.apiUrl(),
        post = true,
        handleCookies = true,
        isRegistration = register
    ) { response ->
        if (response.result != null && response.status == 200) onSignInSuccess("facebook", register, null)
        else handleRequestError("facebook", response.result, response.status, email, register, token.token, token.userId)
    }

    private fun signInWith(
        account: GoogleSignInAccount,
        enteredCustomEmailToFix: Boolean?,
        language: String?,
        countryCode: String?,
        params: RequestParams2,
        reactivate: Boolean,
        register: Boolean
    ): FirestarterK<JSONObject> = FirestarterK(
        activity,
        if (register) "business/users"
        else if (reactivate) "business/users/login?reactivate_account=true"
        else "business/users/login",
        params,
        Constants.apiUrl(),
        post = true,
        handleCookies = true,
        isRegistration = register
    ) { response ->
        if (response.result != null && response.status == 200) onSignInSuccess("google", register, null)
        else handleRequestError("google", response.result, response.status, account.email, register, account.idToken, account.id)
    }
}
