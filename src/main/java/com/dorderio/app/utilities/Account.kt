@file:JvmName("UtilsKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.webkit.CookieManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.model.Company
import app.networkcheck.ApiResponse
import app.resources.EnvironmentConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.ForceUpdateActivity
import com.dorderio.app.EnterTransferDetailsAction
import com.dorderio.app.LandingActivity
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Country
import com.dorderio.app.model.Language
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.facebook.CallbackManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONArray
import app.model.User
import org.json.JSONObject
import java.util.Locale

/*
 * The account: signing in and out, the session, the user's details and locale, and the companies.
 */

/** How the user left the session; LandingActivity reads it by ordinal ("argLogOutFlow"). */
enum class LogOutFlow {
    /**
     * LandingActivity reads the ordinal, so add flows only at the end; reordering changes how a
     * passed value is read.
     */
    LOGIN_FAILURE,
    ACTIVE,
    LOGIN_CANCEL,
    BAN,
    SILENT
}

// Sign in

/** Sends the user to sign in or up; [callback] runs in the first screen after signing in. */
fun Context.signIn(msgRes: Int? = null, callback: ((Activity) -> Unit)? = null) = redirectToSignUp(msgRes, callback)

/**
 * Does nothing when the fragment has no activity.
 */
fun Fragment.signIn() {
    activity?.signIn()
}

/** For Java callers: each set bit of [defaults] leaves that argument to its default. */
@JvmName("signIn")
fun signInWithDefaults(context: Context, msgRes: Int?, callback: ((Activity) -> Unit)?, defaults: Int) =
    context.signIn(msgRes?.takeIf { defaults and 1 == 0 }, callback?.takeIf { defaults and 2 == 0 })

fun requestSignIn(context: Context, msgRes: Int, callback: (Activity) -> Unit) = context.signIn(msgRes, callback)

fun promptSignIn(fragment: Fragment, requestCode: Int) {
    fragment.activity?.signIn(R.string.this_feature_requires_an_account_sign_up_for_free)
}

fun Fragment.requireLogin() = showAccountRequired()

fun Activity.showLoginPrompt(callback: (Activity) -> Unit) =
    signIn(R.string.this_feature_requires_an_account_sign_up_for_free, callback)

/**
 * With [loginRequired] and nobody signed in, sends the user to sign in first: [preSignInOrUp]
 * runs now and [postSignInOrUp] in the screen after signing in. Signed-in users go straight on.
 */
fun Activity.signInOrUp(
    loginRequired: Boolean,
    preSignInOrUp: ((Activity) -> Unit)? = null,
    postSignInOrUp: (Activity, Boolean) -> Unit
) {
    // Users who are signed in, or actions that need no login, go straight on with true.
    if (!loginRequired || isLoggedIn) {
        postSignInOrUp(this, true)
    } else {
        preSignInOrUp?.invoke(this)
        // isLoggedIn is read when the callback runs, so a sign-in the user gave up passes false.
        signIn(R.string.this_feature_requires_an_account_sign_up_for_free) { postSignInOrUp(it, isLoggedIn) }
    }
}

/** Screens of the user's account need a signed-in user. */
fun needsSignIn(): Boolean = !isLoggedIn

/**
 * Sign-in is optional only while browsing as a guest is allowed.
 */
fun requiresSignIn(): Boolean = !isLoggedIn && !canBrowseAsGuest()

/** New users are asked to accept the terms before browsing as guests. */
fun guestTermsRequired(): Boolean = Dorderio.config?.optJSONObject("guest_mode")?.optBoolean("terms_required", true) != false

/** Consent to the terms and emails is asked for where the law requires it (EU and similar). */
fun needsConsent(): Boolean = (countryCode ?: systemLocale.country).uppercase(Locale.US) in consentCountries

/**
 * Codes are upper-case two-letter country codes. needsConsent upper-cases with Locale.US so that a
 * Turkish locale cannot change an "i".
 */
private val consentCountries = setOf(
    "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT",
    "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH", "BR", "CA"
)

/** A sign-in through a social account with no account yet continues as a sign-up. */
fun inSignUpFlow(): Boolean = !isLoggedIn && prefs(null).getBoolean("first_auth", false)

/** The first start of the app: sign-in attempts count as first authentications. */
fun initFirstRun(firstRun: Boolean) {
    // Kept in prefs(null), which resetAppState does not clear; inSignUpFlow reads it.
    prefs(null).edit().putBoolean("first_auth", firstRun).apply()
}

/** Stores the login the server sent back, and the password with remember-me. */
fun Context.processLoginResponse(joResponse: JSONObject) =
    processLoginInfo(joResponse, null, false, true, null, null)

fun handleSignInResponse(
    context: Context, joResponse: JSONObject?, password: String?, newUser: Boolean, clearCompanies: Boolean,
    languageCode: String?, countryCode: String?
) {
    // A null response does nothing. An empty password is passed as null. newUser counts only while
    // nobody is signed in.
    if (joResponse != null)
        context.processLoginInfo(joResponse, password?.takeIf { it.isNotEmpty() }, newUser && !isLoggedIn, clearCompanies, languageCode, countryCode)
}

fun storeSession(
    context: Context, joResponse: JSONObject?, password: String?, newUser: Boolean, clearCompanies: Boolean,
    languageCode: String?, countryCode: String?
) = handleSignInResponse(context, joResponse, password, newUser, clearCompanies, languageCode, countryCode)

/**
 * Takes a JSONObject or its JSON text; anything else, null included, is ignored. Malformed text
 * throws JSONException.
 */
fun Context.saveLogin(joResponse: Any?, password: String?, fromSignIn: Boolean) {
    val json = when (joResponse) {
        is JSONObject -> joResponse
        is String -> JSONObject(joResponse)
        else -> return
    }
    processLoginInfo(json, password, false, fromSignIn, null, null)
}

/** The stored Facebook token, refreshed silently; null when there is none. */
fun silentGetAccessToken(): String? = facebookSilentSignIn()

val currentAccessToken: com.facebook.AccessToken? get() = getCurrentAccessToken()

/**
 * Needs an ActivityResultRegistryOwner, as any ComponentActivity is; other activities do nothing.
 */
fun loginWithFacebook(activity: Activity, callbackManager: CallbackManager) {
    (activity as? androidx.activity.result.ActivityResultRegistryOwner)?.let {
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(it, callbackManager, listOf("public_profile", "email"))
    }
}

fun onFacebookActivityResult(callbackManager: CallbackManager?, requestCode: Int, resultCode: Int, data: Intent?) =
    handleActivityResult(callbackManager, requestCode, resultCode, data)

fun performWithFbReadPermissionsFromActivity(activity: ToolbarActivity, callbacks: CallbackManager, permissions: Set<String>, callback: (Collection<String>?) -> Unit) =
    activity.performWithFbReadPermissions(callbacks, permissions, callback)

/**
 * Only a ToolbarActivity can ask; on any other activity the callback never runs.
 */
fun FragmentActivity.performWithFbReadPermissionsFromActivity(callbacks: CallbackManager, permissions: Set<String>, callback: (Collection<String>?) -> Unit) {
    (this as? ToolbarActivity)?.performWithFbReadPermissions(callbacks, permissions, callback)
}

fun Fragment.performWithFbReadPermissionsFromFragment(callbacks: CallbackManager, permissions: Set<String>, callback: (Collection<String>?) -> Unit) =
    performWithFbReadPermissions(callbacks, permissions, callback)

// Sign out

fun Context.logOut2(flow: LogOutFlow, fromDelete: Boolean = false) = logOut(flow, fromDelete)

/**
 * Java callers get logOut2In, which always signs out without the deletion cleanup.
 */
@JvmName("logOut2In")
fun logOut2(context: Context, flow: LogOutFlow) = context.logOut(flow)

fun Activity.signOut(flow: LogOutFlow) = logOut(flow)

/** Signs out after a failed sign-in: the stored session goes, the remembered credentials stay. */
fun signOut(context: Context, forceClear: Boolean = false) = context.logout(forceClear)

/**
 * Same as signOut with forceClear false: the remembered credentials stay.
 */
fun Activity.clearSession() = logout(false)

fun clearSession(context: Context, forceClear: Boolean) = context.logout(forceClear)

/** Forgets the caches, companies and screens of the signed-out user. */
fun Context.resetAppState(fromDelete: Boolean) {
    Cache.clearCaches(false)
    // Only account deletion wipes the user's preference file; a plain sign-out keeps it.
    if (fromDelete) prefs(com.dorderio.app.utilities.userId).edit().clear().apply()
}

/**
 * The state is reset only when there is an activity; andDo runs either way.
 */
fun resetAppState(activity: Activity?, andDo: (() -> Unit)?) {
    activity?.resetAppState(false)
    andDo?.invoke()
}

/** Shows the intro tour again on the next start. */
fun resetTourState(activity: Activity?, andDo: (() -> Unit)?) {
    // Written to the shared file, so the tour returns for any account on this device.
    prefs(null).edit().putBoolean("first_run", true).apply()
    andDo?.invoke()
}

// Cookies of the web editor

fun setUpCookies(context: Context, withEditor: Boolean) {
    // Cookies must be accepted before setCookies writes them.
    CookieManager.getInstance().setAcceptCookie(true)
    setCookies()
    // The editor's cookies are removed after the others are set.
    if (!withEditor) resetEditorCookies()
}

fun refreshCookies() = setCookies()

fun Activity.syncCookies(signedIn: Boolean) {
    if (signedIn) setCookies() else resetCookies()
}

fun resetCookies() {
    resetEditorCookies()
    CookieManager.getInstance().apply {
        // Only session cookies go; persistent ones stay. flush writes the change to storage now.
        removeSessionCookies(null)
        flush()
    }
}

fun resetCookies(context: Context, all: Boolean) = clearCookies(context, all)

fun clearCookies(context: Context, all: Boolean) {
    CookieManager.getInstance().apply {
        // With all, persistent cookies go as well.
        if (all) removeAllCookies(null) else removeSessionCookies(null)
        flush()
    }
}

/** The web editor preloads its page only when the app uses it. */
fun usesWebEditor(): Boolean = !isPdfCert && !isVideoCert

fun needsEditorCookies(): Boolean = isCompanyFlow

// The user's details

/** Fetches the user's details again; [onResult] gets whether it worked. */
fun Context?.refreshUserDetails(onResult: ((Boolean) -> Unit)?) =
    fetchUserDetails(refresh = true, onFinish = { response, error -> onResult?.invoke(response != null && error == null) })

fun Context?.refreshUserInfo(onResult: (Boolean) -> Unit) = refreshUserDetails(onResult)

fun Context?.refreshUser(onResult: (Boolean) -> Unit) = refreshUserDetails(onResult)

/** Fetches the user's details; [onResult] gets whether it worked and whether access changed. */
fun Context.refreshUser(onResult: (Boolean, Boolean) -> Unit) =
    updateUserRoles(onResult = onResult, onFailure = { onResult(false, false) })

/** Fetches the user's details (and so the roles) again, then runs [andDo] whether or not it worked. */
fun Context?.refreshAccount(andDo: (() -> Unit)? = null) = refreshUserDetails { andDo?.invoke() }

fun Activity.reloadUserDetails() = refreshUserDetails(null)

fun Context?.updateAccount() = refreshUserDetails(null)

/** Accounts of companies and micro apps keep their own details. */
fun skipsAccountUpdate(): Boolean = isCompanyUser || isMicroApp

/** Checks whether the email was validated meanwhile; [callback] gets the stored flag after the fetch. */
fun Context?.checkValidated(callback: (Boolean) -> Unit) =
    refreshUserDetails { callback(it && prefs(null).getBoolean("validated", false)) }

/** Runs [callback] once the user's details are known (fetched when not cached); it gets whether they are. */
fun ensureUserDetails(context: Context?, refresh: Boolean, callback: (Boolean) -> Unit) {
    // Cached details answer true at once without a request, unless refresh is set.
    if (!refresh && userPrefs.contains("prefsKeyDetails")) callback(true)
    else context.refreshUserDetails(callback)
}

/** Fetches the details for the profile screen: [callback] gets the response and the user JSON. */
fun Context.requestUserDetails(callback: (ApiResponse<JSONObject>?, JSONObject?) -> Unit) =
    fetchUserDetails(refresh = true, callback = { user -> callback(null, user) })

/** Fetches the user (and the company member) again; [onUpdated] gets (changed, unlocked). */
fun Context?.fetchUser(
    companyId: Int = activeCompanyId,
    isUnlocked: () -> Boolean = defaultIsUnlocked,
    onFailed: ((Throwable?) -> Unit)? = null,
    onError: ((ApiResponse<out Any>) -> Unit)? = null,
    onUpdated: (Boolean, Boolean) -> Unit
) {
    // Read before the fetch, so unlocked is true only for a change from locked to unlocked.
    val wasUnlocked = isUnlocked()
    fetchUserDetails(companyId, refresh = true, isUnlocked = isUnlocked, onFinish = { response, error ->
        if (response == null || error != null) {
            onFailed?.invoke(error?.let { Exception(it.toString()) })
            onError?.invoke(ApiResponse<Any>(error, 0))
        } else
            onUpdated(true, !wasUnlocked && isUnlocked())
    })
}

/** The member profile of [team] (1: the personal account). */
fun fetchUserProfile(context: Context, team: Int, onSuccess: () -> Unit, onFailure: (Any?) -> Unit) =
    context.fetchUserDetails(team, refresh = true, onFinish = { response, error ->
        if (response != null && error == null) onSuccess() else onFailure(error ?: response)
    })

/** The memberships of [team]'s members; [callback] runs when they are cached (or failed). */
fun fetchMemberships(context: Context, team: Int, callback: () -> Unit) {
    // Team 1 is the personal account and has no memberships, so no request is made.
    if (team == 1) {
        callback()
        return
    }
    FirestarterK<JSONArray>(context, "brand/companies/$team/memberships", env = EnvironmentConfig.getApiUrl()) {
        // A failed request leaves the cached members as they were. Entries that are not objects
        // are dropped. The callback runs either way.
        it.result?.let { members ->
            Cache.tagCache[team.toLong()] = (0 until members.length()).mapNotNullTo(ArrayList()) { i ->
                members.optJSONObject(i)?.let { helpers.GSON.fromJson(it.toString(), User::class.java) }
            }
        }
        callback()
    }
}

/** Remembers that the profile of [team] was fetched in this session. */
fun markProfileFetched(team: Int, fetched: Boolean) {
    Cache.preferencesCache["profileFetched_$team"] = fetched
}

/** The company of the active account, fetched into the cache. */
fun fetchCompanyInfo(context: Context?, callback: (Boolean) -> Unit) {
    // The personal account (1) needs no fetch: it answers true with a context and false without
    // one.
    if (context == null || activeCompanyId == 1) callback(context != null)
    else fetchCompany(context, activeCompanyId) { company, _ -> callback(company != null) }
}

/** The companies the user belongs to. */
fun Context.fetchCompanies(force: Boolean, completion: (Boolean, Int, List<Company>?) -> Unit) {
    val endpoint = "brand/companies"
    FirestarterK<JSONArray>(this, endpoint, env = EnvironmentConfig.getApiUrl(), refresh = force, completion = FetchCompaniesCallback(false, completion, endpoint))
}

/** The workspaces the user owns or shares; stored by processCompanies. */
fun Context.loadWorkspaces(refresh: Boolean, completion: (Boolean, Int, List<Company>?) -> Unit) {
    val endpoint = "brand/companies?owner=true"
    FirestarterK<JSONArray>(this, endpoint, env = EnvironmentConfig.getApiUrl(), refresh = refresh, completion = FetchCompaniesCallback(true, completion, endpoint))
}

fun JSONArray.toCompanies(sharedWorkspace: Boolean): List<Company> = processCompanies(this, sharedWorkspace) ?: emptyList()

/** Fetches the permissions a member of the active company has. */
fun Context.fetchCompanyPermissions(quiet: Boolean, onFailure: (() -> Unit)? = null, onSuccess: () -> Unit) {
    FirestarterK<JSONObject>(this, "brand/companies/$activeCompanyId/memberships/me", env = EnvironmentConfig.getApiUrl(), quiet = quiet) { response ->
        val permissions = response.result?.optJSONObject("permissions")
        // Member and default permissions take the same object. A response without permissions
        // changes neither.
        if (permissions != null) {
            Cache.setMemberPermissions(permissions)
            Cache.defaultPermissions = permissions
            onSuccess()
        } else onFailure?.invoke()
    }
}

/** Joins the company that invited the user; [andDo] runs when the membership is accepted. */
fun joinTeam(context: Context, andDo: () -> Unit) {
    val invite = userPrefs.getString("prefsKeyMiscInvited", null)
    FirestarterK<JSONObject>(
        context, "brand/companies/$activeCompanyId/memberships/me", JSONObject().put("status", "accepted").putOpt("invite", invite).toJsonBody(),
        env = EnvironmentConfig.getApiUrl(), method = MethodType.PUT
    ) {
        // The invite is dropped only for a status under 300; andDo runs even when joining failed.
        if (it.status < 300) userPrefs.edit().remove("prefsKeyMiscInvited").apply()
        andDo()
    }
}

/**
 * Id 1 is the personal account, so any other id is a company.
 */
val hasActiveCompany: Boolean get() = activeCompanyId != 1

fun Activity.switchCompany() = (this as? ToolbarActivity)?.changeCompany()

fun switchCompany(companyId: Int, context: Context, callback: (Boolean) -> Unit) = changeCompany(companyId, context, callback)

/** The company's theme (dark or light, accent colour), null outside companies. */
class ThemeSettings(val nightMode: Int?, val accentColor: Int?)

/**
 * defaultTheme 2 gives MODE_NIGHT_YES and 1 gives MODE_NIGHT_NO; any other value leaves the mode
 * null.
 */
fun themeSettings(): ThemeSettings? = currentCompanyOrNull?.let { company ->
    ThemeSettings(
        company.defaultTheme?.let { if (it == 2) AppCompatDelegate.MODE_NIGHT_YES else if (it == 1) AppCompatDelegate.MODE_NIGHT_NO else null },
        company.accentColor
    )
}

// Changes the user makes to the account details

fun updateAccountDetails(
    activity: Activity,
    vararg details: Pair<String, String>,
    onError: ((ApiResponse<out Any>) -> Boolean)? = null,
    onSuccess: () -> Unit
) = activity.updateUserDetails(*details, callback = onError?.let { handler -> { r -> r.status >= 300 && handler(r) } }, andDo = onSuccess)

/**
 * onError sees only responses with a status of 300 or more; successes never reach it.
 */
fun Context.submitValues(
    vararg details: Pair<String, String>,
    onError: ((ApiResponse<out Any>) -> Boolean)? = null,
    onSuccess: () -> Unit
) = updateUserDetails(*details, callback = onError?.let { handler -> { r -> r.status >= 300 && handler(r) } }, andDo = onSuccess)

/**
 * onError wins over onFailure when both are given. onOnlySuccess runs before onSuccess.
 */
fun Context.submitForm(
    vararg details: Pair<String, String>,
    onError: ((ApiResponse<out Any>) -> Boolean)? = null,
    onFailure: ((ApiResponse<out Any>) -> Boolean)? = null,
    onOnlySuccess: (() -> Unit)? = null,
    onSuccess: (() -> Unit)? = null
) = submitValues(*details, onError = onError ?: onFailure) {
    onOnlySuccess?.invoke()
    onSuccess?.invoke()
}

fun Context.showPrompt(
    vararg details: Pair<String, String>,
    onError: ((ApiResponse<out Any>) -> Boolean)? = null,
    onSuccess: () -> Unit
) = submitValues(*details, onError = onError, onSuccess = onSuccess)

/**
 * onSuccess is passed unwrapped here, so it sees every response, errors included.
 */
fun Context.changeEmail(
    details: Array<Pair<String, String>>,
    email: String,
    onSuccess: ((ApiResponse<out Any>) -> Boolean)? = null,
    onDone: (() -> Unit)? = null
) = updateUserDetails(*details, email = email, callback = onSuccess, andDo = onDone)

fun Context.changeLanguageRequest(pairs: Array<Pair<String, String>>, onSuccess: () -> Unit) =
    updateUserDetails(*pairs, andDo = onSuccess)

fun Context.updateUserDetailsRequest(
    vararg details: Pair<String, String>,
    email: String? = null,
    password: String? = null,
    currentPassword: String? = null,
    screenName: String? = null,
    profilePicture: String? = null,
    failure: ((ApiResponse<out Any>) -> Boolean)? = null,
    success: () -> Unit
) = updateUserDetails(
    *details, email = email, password = password, oldPassword = currentPassword, nickname = screenName,
    profilePicture = profilePicture, callback = failure?.let { handler -> { r -> r.status >= 300 && handler(r) } }, andDo = success
)

/** Sends the details stored on the device (a guest's) to the account. */
fun request(context: Context, onResponse: (ApiResponse<out Any>) -> Boolean) =
    context.updateUserDetails(callback = onResponse)

fun transferDetails(context: Context) = EnterTransferDetailsAction(context)()

/** Sends the details of the setup screens; [success] and [onResult] run once they are stored. */
fun Context.requestUserSetup(success: ((Boolean, Boolean) -> Unit)? = null, onResult: (() -> Unit)? = null) =
    fetchUser(onUpdated = { changed, unlocked ->
        success?.invoke(changed, unlocked)
        onResult?.invoke()
    })

/** Opens the email preferences page of the account (its token and email). */
fun Activity.editEmailNotifications(onDone: () -> Unit) {
    // Without an email token the error shows instead of the page; onDone runs either way.
    val token = prefs(null).getString("email_token", null)
    if (token.isNullOrEmpty()) showEmailPreferencesError()
    else openUrl(this, "${EnvironmentConfig.getWebsiteUrl()}email-preferences/$token/${prefs(null).getString("user_email", "")}?app=1")
    onDone()
}

fun Fragment.sendValidationEmail() {
    (activity as? ToolbarActivity)?.resendValidationEmail(null)
}

/** The profile was saved: screens showing it reload. */
fun Context?.onProfileUpdated() = Event("cmdNotifyProfileChanged").post(0L)

/** The user is active (editing): the session is kept and the server told at most once a session. */
fun flagUserAsActive(context: Context, force: Boolean, reason: Int) {
    // Skips when the last flag was sent for this session's start. Example: start 500 and last flag
    // 500 skip, while a new start of 900 sends. The -1 default lets the first call send even with
    // no stored start (0).
    if (!force && prefs(null).getLong("prefsKeySessionStart", 0L) <= prefs(null).getLong("prefsKeyLastActiveFlag", -1L)) return
    prefs(null).edit().putLong("prefsKeyLastActiveFlag", prefs(null).getLong("prefsKeySessionStart", 0L)).apply()
    sendEvent("user_active", mapOf("reason" to reason))
}

fun onDesignExported(activity: Activity) = flagUserAsActive(activity, false, 2)

/** The user came back from an authorization (OAuth) screen: the session and roles are refreshed. */
fun Activity.onAuthResult() = refreshUserDetails(null)

// Locale

/** Language and country of the device, as the server names them ("en_us", "US"). */
fun deviceLanguageAndCountry(activity: Activity): Pair<String, String> = activity.languageAndCountry

fun getLanguageAndCountry(activity: Activity): Pair<String, String> = activity.languageAndCountry

@JvmName("languageAndCountryOf")
fun Activity.getLanguageAndCountry(): Pair<String, String> = languageAndCountry

/** The locale of a language code ("en_us", "pt") and a country. */
fun localeFrom(languageCode: String, countryCode: String?): Locale? = parseLocale(languageCode, countryCode)

fun String.toLocale(countryCode: String?): Locale? = parseLocale(this, countryCode)

/** A font or locale name split at its first "-" or "_": ("Open Sans", "Bold"). */
fun String.splitLocale(): Pair<String, String> {
    // "Open Sans-Bold" gives ("Open Sans", "Bold") and "en_us" gives ("en", "us"). A string with
    // no separator gives (itself, "").
    val index = indexOfFirst { it == '-' || it == '_' }
    return if (index < 0) Pair(this, "") else Pair(substring(0, index), substring(index + 1))
}

fun setAppLocale(locale: Locale) {
    applyLocale(locale)
}

/** Applies the user's language again after the account's details changed. */
fun resetAppLocale() = updateLocale(languageCode, countryCode)

fun applyUserLocale(languageCode: String?, countryCode: String?) = updateLocale(languageCode, countryCode)

/** Keeps a language and country to send with the next account update. */
fun storePendingLocale(languageCode: String?, countryCode: String?) {
    // A null argument keeps the value stored earlier rather than clearing it.
    userPrefs.edit().apply {
        if (languageCode != null) putString("prefsKeyPendingLanguageCode", languageCode)
        if (countryCode != null) putString("prefsKeyPendingCountryCode", countryCode)
    }.apply()
}

/** Stores the chosen language for a signed-out user and applies it. */
fun Activity.saveLanguagePreference(languageCode: String, localeName: String) {
    prefs(null).edit().putString("prefsKeyPreSignInLanguageCode", languageCode).apply()
    // Kept in the shared file because no user is signed in. The country stays the current one.
    updateLocale(languageCode, countryCode)
}

@JvmName("loadLanguageOf")
fun Context.loadLanguage(code: String, onLoad: (Language) -> Unit, reload: Boolean) =
    fetchLanguage(code, { language -> language?.let(onLoad) }, reload)

fun loadLanguage(context: Context, code: String, onLoad: (Language) -> Unit, reload: Boolean) = context.loadLanguage(code, onLoad, reload)

@JvmName("loadCountryOf")
fun Context.loadCountry(identifier: String, onLoad: (Country) -> Unit) = fetchCountry(identifier, onLoad)

fun loadCountry(context: Context, identifier: String, onLoad: (Country) -> Unit) = context.fetchCountry(identifier, onLoad)

/** Names written family name first (Chinese, Japanese, Korean, Hungarian, Vietnamese scripts). */
fun String.prefersFamilyNameFirst(): Boolean =
    any { Character.UnicodeScript.of(it.code) in setOf(Character.UnicodeScript.HAN, Character.UnicodeScript.HIRAGANA, Character.UnicodeScript.KATAKANA, Character.UnicodeScript.HANGUL) } ||
            appLocale.language in setOf("hu", "vi")

/** Accounts whose setup is done by their company, or without credits for it, skip the setup screens. */
fun hidesAccountSetup(): Boolean = isCompanyUser || isCompanyFlow || !creditsEnabled

/**
 * Only signed-in users whose setup is neither hidden nor skipped see the setup screens.
 */
fun needsAccountSetup(): Boolean = !hidesAccountSetup() && !prefs(null).getBoolean("prefsKeySkipSetup", false) && isLoggedIn

// Brand kit context

fun pickBrandKitContext(activity: Activity?, callbackOnDismiss: Boolean, basedOn: BrandKitContext, callback: (BrandKitContext) -> Unit) {
    activity?.selectBrandKitContext(callbackOnDismiss, basedOn, callback)
}

fun Context.pickBrandKitContext(callbackOnDismiss: Boolean, basedOn: BrandKitContext, callback: (BrandKitContext) -> Unit) =
    selectBrandKitContext(callbackOnDismiss, basedOn, callback)

fun Context.chooseBrandKitContext(callbackOnDismiss: Boolean, basedOn: BrandKitContext, callback: (BrandKitContext) -> Unit) =
    selectBrandKitContext(callbackOnDismiss, basedOn, callback)

fun Context.showBrandKitPicker(callbackOnDismiss: Boolean, basedOn: BrandKitContext, callback: (BrandKitContext) -> Unit) =
    selectBrandKitContext(callbackOnDismiss, basedOn, callback)

// The app's start and version

/** Runs once the Application is created: keeps its context for the preference files. */
fun onAppCreated(application: android.app.Application) {
    appContext = application.applicationContext
}

/** Moves the data of older versions to the current keys and files. */
fun migrateLegacyData(dorderio: Dorderio) = portLegacyPreferences(dorderio)

/**
 * Whether the server asks for a newer version of the app (config "update.min_build_android" above
 * this build, 526). Without a callback, a required update opens the update screen.
 */
fun Activity.checkIfNeedsUpdate(callback: ((Boolean) -> Unit)?) {
    // A missing config or key gives 0, which never forces an update. 526 is this build, so a
    // minimum of 527 or more requires one.
    val minBuild = Dorderio.config?.optJSONObject("update")?.optInt("min_build_android") ?: 0
    val needsUpdate = minBuild > 526
    if (callback != null) callback(needsUpdate)
    else if (needsUpdate && this !is ForceUpdateActivity)
        // The update screen never starts itself again.
        startActivity(Intent(this, ForceUpdateActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Breadcrumbs of the crash reporter: the step before a possible failure. */
fun logBreadcrumb(e: Exception) = FirebaseCrashlytics.getInstance().log(e.message ?: e.toString())

/** Synchronising designs with the server is on, except in offline mode. */
val isSyncEnabled: Boolean get() = !isOfflineMode

/** The language of the account's details, else the stored one. */
val userLanguage: String? get() = languageCode

/** The screen is still usable (not finishing or destroyed). */
val ToolbarActivity.isValidContext: Boolean get() = !isFinishing && !isDestroyed

/** The app's activities that are alive, oldest first. */
private val appActivities = ArrayList<java.lang.ref.WeakReference<Activity>>()

/** Each app activity also gets the events posted to the bus (its onEventMainThread handlers) while it lives. */
fun Activity.onAppActivityCreated() {
    // Weak references keep the list from holding destroyed activities in memory.
    synchronized(appActivities) { appActivities += java.lang.ref.WeakReference(this) }
    registerEventBus()
}

fun Activity.onAppActivityDestroyed() {
    // Also prunes references the garbage collector has already cleared.
    synchronized(appActivities) { appActivities.removeAll { it.get() == null || it.get() === this } }
    unregisterFromEventBus()
}

/** The activity at the bottom of the app's stack, if the app has one. */
fun rootActivity(): Activity? = synchronized(appActivities) { appActivities.firstNotNullOfOrNull { it.get()?.takeIf { a -> !a.isFinishing } } }
