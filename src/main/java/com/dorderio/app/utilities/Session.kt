@file:JvmName("UsageKt")
@file:JvmMultifileClass

package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import app.model.Company
import app.util.PreferencesManager
import java.util.Locale

/**
 * The application context, set once the app is created. Preference files are opened through it
 * when they are not cached yet.
 */
lateinit var appContext: Context

/** The signed-in user's own preferences file (the guest file `""` when nobody is signed in). */
val prefs: SharedPreferences get() = prefs(userId)

/** Same file as [prefs]. */
val preferences: SharedPreferences get() = prefs(userId)

/** Same file as [prefs]. */
val userPreferences: SharedPreferences get() = prefs(userId)

/** Where usage flags (last searches, "do not show again", rated projects) are kept: the user's file. */
val usagePrefs: SharedPreferences get() = prefs(userId)

/**
 * The stored key `not_logged_in` read under its own name: like [isLoggedIn] it is true while an account is signed
 * in (SignIn.enter stores !offline), which is how its readers take it (e.g. a format makes a design only when it holds).
 */
val isNotLoggedIn: Boolean get() = isLoggedIn

/** An account (not a guest) is signed in, online or in offline mode. */
val isSignedIn: Boolean get() = isLoggedIn || isOfflineMode && userId.isNotEmpty()

/** A guest session: nobody signed in, the user went on as a guest (SignIn.enter(offline = true)). */
val isGuestSession: Boolean get() = !isLoggedIn && isOfflineMode && userId.isEmpty()

/** The company that API paths name: 1 for personal accounts and company users, else the active company. */
val companyId: String get() = companyIdOrFlavor

/** The active company, null for the default one. */
val activeCompany: Company? get() = currentCompanyOrNull

/** The company whose assets and permissions apply now (the default company when none is active). */
val company: Company get() = currentCompany

/** The key the config and the asset paths use for the active company: its id, the flavour part or "dorderio". */
val companyKey: String get() = companyFlavor

/** The key the config uses for this app ("dorderioCert"). */
val appKey: String get() = "dorderioCert"

/** The key the config uses for the micro app this build is, else the app key. */
val microAppKey: String get() = microApp?.name?.lowercase(Locale.US) ?: appKey

/** The workspace that team sharing happens in: the shared workspace, 0 when the user has none yet. */
val activeTeamId: Long? get() = if (isLoggedIn) sharedWorkspaceId ?: 0L else null

/** The workspaces the user is a member of. */
val workspaces: List<Long> get() = workspaceIds

/** The workspaces whose members the team screen lists: the ones the user belongs to and the shared one. */
val sharedWorkspaceIds: List<Long> get() = workspaceIdsWithShared

/** The company that designs are created and shared under on the team screen. */
val activeCompanyIdBase: Int get() = activeCompanyId

/** The company that template permissions are asked of. */
val templatesCompanyId: String get() = companyId

/** Email preference pages of a company user live on the company's own sub-domain. */
val usesCompanyDomain: Boolean get() = isCompanyFlow && activeCompany?.domain?.isNotEmpty() == true

/** Which brand assets are shown by default: the company's in company flow, else the user's. */
var showCompanyAssets: Boolean
    get() = isShowingCompanyAssets
    set(value) {
        // Writes straight through to isShowingCompanyAssets, so the getter above and
        // usesCompanyAssets() read back the value set here. Nothing is cached in this property
        // itself.
        isShowingCompanyAssets = value
    }

/** The user id as older servers knew it: the id inside the company, else the user id. */
val legacyUserId: String get() = userIdInCompany.takeIf { it != 0L }?.toString() ?: userId

/** Name of the user's own preferences file. */
val userPrefsName: String get() = userId

/** Prefix that reports put before a key of the user's preferences file. */
val userPrefsPrefix: String get() = "$userPrefsName:"

/** The language the user chose (account details, then pending, then stored), null when none. */
val userLanguageCode: String? get() = languageCode

/** The country the user chose (account details, then pending, then stored), null when none. */
val userCountryCode: String? get() = countryCode

/** The locale texts are shown in. */
val locale: Locale get() = appLocale

/** The locale the device itself uses. */
val defaultLocale: Locale get() = systemLocale

/** Display name of the app's locale in its own language, e.g. "Deutsch (Deutschland)". */
val localeName: String get() = locale.getDisplayName(locale)

/** The OneSignal id of this device, null before it registered. */
val playerId: String? get() = oneSignalUserId

/** Same as [playerId]. */
val pushPlayerId: String? get() = oneSignalUserId

/** The Firebase token stored when it was issued. */
val storedFirebaseToken: String? get() = firebaseToken

/** The OneSignal id stored when it was issued, else the live one. */
val storedOneSignalId: String? get() = prefs(null).getString("prefsKeyOneSignalId", null) ?: oneSignalUserId
