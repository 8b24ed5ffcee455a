package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import app.model.Company
import app.util.PreferencesManager
import app.util.Prefs
import java.util.Locale

/*
 * Function forms of the session values: callers write getUserId() where others read userId. They
 * live apart from the UsageKt facade, whose property getters carry the same JVM names.
 */

/**
 * Opens a preferences file: null is the default file, a user id that user's own file. Files are
 * cached once opened, and each user file is recorded so that it is loaded again at start.
 */
fun prefs(name: String? = null): SharedPreferences =
    PreferencesManager.preferencesByName[name] ?: synchronized(PreferencesManager.INSTANCE) {
        // The cache is read without locking. Only a miss takes the lock on INSTANCE, so two
        // threads never open or record a file at the same time. A miss before appContext is set
        // throws, because appContext is lateinit.
        val manager = PreferencesManager.INSTANCE
        // The default file holds the list of user files, so it is opened first.
        manager.getPreferences(appContext, null, true)
        // Null names the default file and is never recorded. A user id already in the list is not
        // added again, so repeated misses do not grow it.
        if (name != null && name !in PreferencesManager.getTargets())
            manager.addTargets(name)
        // The user file is opened only after its name is recorded, so the file is listed before
        // anything can be written to it.
        manager.getPreferences(appContext, name, true)
    }

/** The string stored under [key], empty when there is none. */
fun SharedPreferences.getString(key: String): String = Prefs.getString(this, key)

/** The long stored under [key], 0 when there is none. */
fun SharedPreferences.readLong(key: String): Long = Prefs.getLong(this, key)

/** A preferences file; without a name, the signed-in user's file. */
fun getPrefs(name: String? = userId): SharedPreferences = prefs(name)

/** A preferences file; the default file for null. */
fun preferences(name: String?): SharedPreferences = prefs(name)

/** A preferences file other than the user's; the default file for null. */
fun customPrefs(name: String?): SharedPreferences = prefs(name)

/** A user's preferences file, the signed-in user's by default. */
fun userPreferences(name: String? = userId): SharedPreferences = prefs(name)

/** A user's preferences file, the signed-in user's by default. */
fun userPrefs(name: String? = userId): SharedPreferences = prefs(name)

fun getPreferences(): SharedPreferences = prefs(userId)

fun getUserPrefs(): SharedPreferences = prefs(userId)

fun getUserPreferences(): SharedPreferences = prefs(userId)

fun usagePrefs(): SharedPreferences = usagePrefs

/**
 * Throws if the app has not set appContext yet, because it is lateinit.
 */
fun getAppContext(): Context = appContext

fun getUserId(): String = userId

fun currentUserId(): String = userId

fun getUserHash(): String = userHash

fun getUserToken(): String = userToken

fun getUserIdInCompany(): Long = userIdInCompany

fun getUserFirstName(): String = userFirstName

fun getUserAgent(): String = userAgent

/**
 * Null until OneSignal has registered this device.
 */
fun getPlayerId(): String? = oneSignalUserId

/**
 * Returns the property's value, which is isLoggedIn: true while an account is signed in, whatever
 * the name suggests.
 */
fun isNotLoggedIn(): Boolean = isNotLoggedIn

fun isSignedIn(): Boolean = isSignedIn

fun isGuestSession(): Boolean = isGuestSession

fun companyId(): String = companyId

fun getCompanyId(): String = companyId

fun getCompanyKey(): String = companyKey

/** The company whose brand kit and templates are read: the active one. */
fun getBrandKitCompanyId(): String = companyId

/** The company whose template permissions are asked of. */
fun templateCompanyId(): String = companyId

/** The company whose library the brand kit reads when it has none of its own: the active company. */
fun getLibraryCompanyId(): Int = activeCompanyId

fun getActiveCompany(): Company? = activeCompany

fun getCompany(): Company? = activeCompany

/**
 * Never null: this is the default company when none is active. getActiveCompany() and getCompany()
 * return null in that case instead.
 */
fun getCurrentCompany(): Company = currentCompany

fun getDefaultCompany(): Company = defaultCompany

fun getWorkspaceIds(): List<Long> = workspaceIds

fun getLocale(): Locale = locale

/**
 * Same value as getLocale() and usageLocale(), since the locale property reads appLocale.
 */
fun appLocale(): Locale = appLocale

fun usageLocale(): Locale = locale

fun getDefaultLocale(): Locale = defaultLocale

fun getCountryCode(): String? = countryCode

fun userCountryCode(): String? = countryCode

fun userLanguageCode(): String? = languageCode

fun getUserLanguageCode(): String? = languageCode

/** The name the app shows to users, as in "Contact %s". */
fun appName(): String = productName.replace('_', ' ')

/** Key that per-user caches are stored under: the user id, "guest" when nobody is signed in. */
fun getUserKey(): String = userId.ifEmpty { "guest" }

/** Key of the user's cached lists: the user and the company they are seen in. */
fun userCacheKey(): String = "${getUserKey()}_$companyId"

/** The company's brand assets are used, and not the user's own. */
fun usesCompanyAssets(): Boolean = showCompanyAssets

fun setShowCompanyAssets(show: Boolean) {
    // Assigning the property writes isShowingCompanyAssets.
    showCompanyAssets = show
}
