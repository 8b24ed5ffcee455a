/*
 * Migrates stored preferences after an app upgrade, based on the version code the previous install
 * recorded and on the build flavor. portLegacyPreferences runs a series of independent
 * version-gated steps. These steps rename, copy or delete keys between the default store and the
 * current user's store, re-save credentials, and clear caches and temporary folders. Some steps
 * only set request flags in the default store. portLegacyUserData later reads those flags for one
 * user store and writes per-user done flags, so each port runs once per store.
 * portLegacyPreference is the per-key rename that both paths share.
 */
@file:JvmName("LegacyKt")

package com.dorderio.app.utilities

import android.content.SharedPreferences
import android.os.Environment
import android.util.Base64
import app.model.DesignFormat as Format
import com.dorderio.core.util.logError
import app.util.Prefs
import app.util.PrefsProvider
import app.util.ThemeUtils
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Project
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.languageCode
import com.dorderio.core.util.toUpperUs
import com.onesignal.OneSignal
import java.io.File
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray

/**
 * Renames one format-enabled key to its section-enabled form through the given editor, without
 * committing it. Keys that lack the prefix are left alone. The stored value becomes true unless it
 * is exactly false, so a null or non-Boolean value turns into true. Example:
 * "userPrefsKeyFormatEnabledflyers" = false is removed and
 * "userPrefsKeyFormatSectionEnabledflyers" = false is written.
 */
fun portLegacyPreference(editor: SharedPreferences.Editor, key: String, value: Any?, isPortingDisabled: Boolean) {
    if (key.startsWith("userPrefsKeyFormatEnabled")) {
        // The tag is everything after the prefix, and it is appended unchanged to the new key
        // name.
        val tag = key.substring("userPrefsKeyFormatEnabled".length)

        // With porting disabled, every tag is renamed except those that start with the excluded
        // prefix and the two exact numeric tags below.
        if (isPortingDisabled) {
            if (!tag.startsWith("wattpad_cover") && tag != "22722" && tag != "8517") {
                editor.remove(key)
                editor.putBoolean("userPrefsKeyFormatSectionEnabled$tag", value != false)
            }
        } else {
            // Without that flag, only the sixteen listed section tags are renamed, and any other
            // tag keeps its old key.
            when (tag) {
                "business_cards",
                "album_covers",
                "invitations",
                "social_posts",
                "flyers",
                "adverts",
                "social_headers",
                "greeting_cards",
                "stationery",
                "docs",
                "presentations",
                "book_album_covers",
                "resumes",
                "planners",
                "price_lists",
                "magazines" -> {
                    editor.remove(key)
                    editor.putBoolean("userPrefsKeyFormatSectionEnabled$tag", value != false)
                }
            }
        }
    }
}

/**
 * Called with the application object, which is needed for per-name preference stores, shortcuts,
 * the external files directory and the state reset. Each block checks its own version range, so
 * one upgrade from an old install can run many blocks in the order they appear.
 */
fun portLegacyPreferences(dorderio: Dorderio) {
    val prefs = Prefs.getDefaultPreferences()
    val prefsUser = userPrefs
    // If reading the stored code as a long throws ClassCastException, the legacy reader is used
    // instead, so an older stored type still yields a code.
    val lastVersionCode = try {
        Prefs.getVersionCodeLong(prefs)
    } catch (e: ClassCastException) {
        logError(e)
        Prefs.getVersionLegacy(prefs)
    }

    // A code of 0 or below means no previous code was stored. In that case the upgrade steps are
    // skipped and only the final two blocks can run.
    if (lastVersionCode > 0) {
        // Read once here, so every later check in this run uses the same signed-in state.
        val signedIn = isSignedIn

        // The three credential branches form an else-if chain, so at most one runs. Example for
        // the main flavor: code 40 takes this branch, code 60 takes the decrypt branch, and code
        // 100 with a stored "password" takes the third.
        if (isMainFlavor && lastVersionCode < 59L) {
            if (userId.isNotEmpty())
                Prefs.putBoolean(prefsUser, "prefsKeyIsBrandKitSetup", Prefs.getBoolean(prefs, "prefsKeyIsBrandKitSetup"))

            if (prefs.contains("password"))
                saveCredentials(Prefs.getString(prefs, "password"))
        } else if (isMainFlavor && lastVersionCode < 66L) {
            // Stored codes from 59 up to 65 hold the password as an encrypted Base64 string. Any
            // failure while decrypting it is caught and logged below.
            val encryptedPassword = Prefs.getString(prefs, "password")

            if (encryptedPassword.isNotEmpty()) {
                // The legacy password was encrypted with a key derived from the app name
                try {
                    val appName = ThemeUtils.appName ?: "unknown"
                    // The key string is the Base64 text of the app name with its last three
                    // characters dropped.
                    var key = Base64.encodeToString(appName.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
                    key = key.substring(0, key.length - 3)

                    // The result is forced to exactly 16 characters. A 20-character string keeps
                    // its last 16, and a 10-character string gets six "X" characters prepended.
                    key = if (key.length > 16) {
                        key.substring(key.length - 16)
                    } else {
                        var x = key
                        while (x.length < 16)
                            x = "X" + x

                        x
                    }

                    val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                    val k = SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES")
                    // The same 16 bytes serve as both the AES key and the CBC IV.
                    cipher.init(Cipher.DECRYPT_MODE, k, IvParameterSpec(key.toByteArray(Charsets.UTF_8)))
                    // The int stored under "key_plne" is the number of decoded bytes fed to the
                    // cipher, and it also sizes the output buffer.
                    val inbuf = Prefs.getInt(prefs, "key_plne")
                    val outbut = ByteArray(cipher.getOutputSize(inbuf))

                    // Padding and a newline are appended to the stored text before Base64
                    // decoding. update returns the number of bytes written, and doFinal continues
                    // from that offset.
                    val update = cipher.update(Base64.decode(encryptedPassword + "==\n", Base64.DEFAULT), 0, inbuf, outbut, 0)
                    cipher.doFinal(outbut, update)

                    var plainPassword = String(outbut, Charsets.UTF_8)
                    // Only the first "key_pln" characters are kept, which drops the padding and
                    // unused buffer bytes. A count larger than the string throws and is caught
                    // below.
                    val before = Prefs.getInt(prefs, "key_pln")
                    plainPassword = plainPassword.substring(0, before)
                    saveCredentials(plainPassword)
                } catch (t: Throwable) {
                    logError(t)
                }
            }
        } else if (prefs.contains("password") &&
            when {
                isMainFlavor -> lastVersionCode < 319L
                isSecondaryFlavor -> lastVersionCode < 5317L
                else -> isTertiaryFlavor && lastVersionCode < 16L
            }
        ) {
            saveCredentials(hashedPassword)
        }

        // Parses the stored custom formats array and re-saves it through saveCustomFormats. Widths
        // and heights stored as doubles are narrowed to floats.
        if (isMainFlavor && lastVersionCode < 62L && userId.isNotEmpty() && prefsUser.contains("userPrefsKeyCustomFormats")) {
            try {
                val jo = JSONArray(Prefs.getString(prefsUser, "userPrefsKeyCustomFormats"))

                saveCustomFormats((0 until jo.length()).map { i ->
                    val joFormat = jo.getJSONObject(i)
                    Format(availability = joFormat.getString("e"), custom = true).apply {
                        setId(joFormat.getLong("a"))
                        setStringId(joFormat.getString("b"))
                        setName(joFormat.getString("c"))
                        width = joFormat.getDouble("f").toFloat()
                        height = joFormat.getDouble("g").toFloat()
                        status = joFormat.getInt("j")
                    }
                })
            } catch (t: Throwable) {
                logError(t)
                Prefs.remove(prefsUser, "userPrefsKeyCustomFormats")
            }
        }

        // Copies per-install flags into the user store, which is why a user ID is required.
        if (isMainFlavor && lastVersionCode < 70L && userId.isNotEmpty()) {
            Prefs.putBoolean(prefsUser, "prefsKeyDoNotShowImageLicenseDisclaimer", Prefs.getBoolean(prefs, "prefsKeyDoNotShowImageLicenseDisclaimer"))
            Prefs.putBoolean(prefsUser, "prefsKeyHasCreatedABook", Prefs.getBoolean(prefs, "prefsKeyHasCreatedABook"))
        }

        if (isMainFlavor && lastVersionCode < 94L)
            Prefs.remove(prefs, "prefsKeyInvalidOrderIds")

        // Seeds the pending language and country for the user. The pending country is written only
        // when the stored value is non-empty.
        if (isMainFlavor && lastVersionCode < 96L) {
            Prefs.putString(prefsUser, "prefsKeyPendingLanguageCode", Locale.getDefault().languageCode)
            val sCountryCode = Prefs.getString(prefs, "country_id")

            if (sCountryCode.isNotEmpty())
                Prefs.putString(prefsUser, "prefsKeyPendingCountryCode", sCountryCode)

            // The social flags move in the opposite direction, from the user store to the default
            // store. The copy must come before the removals below, or the values would be lost.
            Prefs.putBoolean(prefs, "prefsKeyFacebookLiked", Prefs.getBoolean(prefsUser, "prefsKeyFacebookLiked"))
            Prefs.putBoolean(prefs, "prefsKeyFacebookShared", Prefs.getBoolean(prefsUser, "prefsKeyFacebookShared"))
            Prefs.putBoolean(prefs, "prefsKeyInstagramLiked", Prefs.getBoolean(prefsUser, "prefsKeyInstagramLiked"))
            Prefs.putBoolean(prefs, "prefsKeyInstagramShared", Prefs.getBoolean(prefsUser, "prefsKeyInstagramShared"))
            Prefs.putBoolean(prefs, "prefsKeyTwitterFollowing", Prefs.getBoolean(prefsUser, "prefsKeyTwitterFollowing"))
            Prefs.putBoolean(prefs, "prefsKeyTwitterShared", Prefs.getBoolean(prefsUser, "prefsKeyTwitterShared"))
            Prefs.putBoolean(prefs, "prefsKeyMiscInvited", Prefs.getBoolean(prefsUser, "prefsKeyMiscInvited"))

            Prefs.remove(prefsUser, "prefsKeyFacebookLiked")
            Prefs.remove(prefsUser, "prefsKeyFacebookShared")
            Prefs.remove(prefsUser, "prefsKeyInstagramLiked")
            Prefs.remove(prefsUser, "prefsKeyInstagramShared")
            Prefs.remove(prefsUser, "prefsKeyTwitterFollowing")
            Prefs.remove(prefsUser, "prefsKeyTwitterShared")
            Prefs.remove(prefsUser, "prefsKeyMiscInvited")
        }

        if (prefs.contains("email") &&
            when {
                isMainFlavor -> lastVersionCode < 99L
                else -> isSecondaryFlavor && lastVersionCode < 12L
            }
        ) {
            try {
                Prefs.putString(prefs, "user_email", Prefs.getString(prefs, "email"))
            } catch (t: Throwable) {
                logError(t)
            }
        }

        // Covers stored codes 96 to 99, which may have saved these strings wrapped in quotes. The
        // quotes are stripped, and the country codes are also passed through toUpperUs.
        if (isMainFlavor && (lastVersionCode in 96L until 100L)) {
            Prefs.putString(prefsUser, "prefsKeyPendingLanguageCode", Prefs.getString(prefsUser, "prefsKeyPendingLanguageCode").removeSurrounding("\""))
            Prefs.putString(prefsUser, "prefsKeyPendingCountryCode", Prefs.getString(prefsUser, "prefsKeyPendingCountryCode").removeSurrounding("\"").toUpperUs())
            Prefs.putString(prefs, "language_code", Prefs.getString(prefs, "language_code").removeSurrounding("\""))
            Prefs.putString(prefs, "country_id", Prefs.getString(prefs, "country_id").removeSurrounding("\"").toUpperUs())
        }

        if (isMainFlavor && prefsUser.contains("prefsKeyDetails") && lastVersionCode < 201L) {
            Cache.setUserDetailsWithDefaults(JSONArray(Prefs.getString(prefsUser, "prefsKeyDetails")), prefsUser)
        }

        // Runs for every upgrade, whatever the previous code.
        if (prefs.contains("s3_secret"))
            Prefs.remove(prefs, "s3_secret")

        // Clearing this flag means push registration is treated as not yet done.
        if (when {
                isMainFlavor -> lastVersionCode < 314L
                isSecondaryFlavor -> lastVersionCode < 5314L
                else -> isTertiaryFlavor && lastVersionCode < 12L
            }
        ) {
            Prefs.putBoolean(prefs, "prefsKeyPushRegistered", false)
        }

        if (when {
                isMainFlavor -> lastVersionCode < 212L
                else -> isSecondaryFlavor && lastVersionCode < 209L
            }
        ) {
            Prefs.remove(prefsUser, "prefsKeyCancelledInApp")
        }

        // For the secondary flavor, codes must be below 5000 and their last three digits below
        // 221. Example: 4220 matches, while 4221 and 5220 do not.
        if (when {
                isMainFlavor -> lastVersionCode < 242L
                else -> isSecondaryFlavor && lastVersionCode < 5000L && lastVersionCode % 1000L < 221L
            }
        ) {
            // Uses commit, so both removals are written synchronously as one edit.
            Prefs.edit(prefs)
                .remove("monthlyFreeTrial")
                .remove("annualFreeTrial")
                .commit()
        }

        // Removes every free-use counter key by prefix in a single edit, and commits only if at
        // least one key matched.
        if (isSecondaryFlavor && lastVersionCode < 5000L && lastVersionCode % 1000L < 222L) {
            val editor = Prefs.edit(prefsUser)
            var changed = false

            for (k in prefsUser.all.keys) {
                if (k.run { startsWith(Prefs.KEY_FREE_USES_TOTAL_EXPENSIVE_WATERMARKED_PREFIX) || startsWith(Prefs.KEY_FREE_USES_TOTAL_FREE_PREFIX) || startsWith(Prefs.KEY_FREE_USES_USED_PREFIX) }) {
                    editor.remove(k)
                    changed = true
                }
            }

            if (changed)
                editor.commit()
        }

        if (Prefs.getBoolean(prefsUser, "prefsKeyHasBrandKitImages") &&
            when {
                isMainFlavor -> lastVersionCode < 249L
                else -> isSecondaryFlavor && lastVersionCode < 5000L && lastVersionCode % 1000L < 229L
            }
        ) {
            // Stores tab index 2 as the last tab for the photo picker screen, and only for users
            // whose brand kit has images.
            Prefs.putInt(prefsUser, "prefsKeyLastTabFor_${Screen.PULL_OUT_PHOTO_PICKER}", 2)
        }

        // Matches only the exact codes 300 or 5300, not a range.
        if (signedIn &&
            when {
                isMainFlavor -> lastVersionCode == 300L
                else -> isSecondaryFlavor && lastVersionCode == 5300L
            }
        ) {
            Prefs.remove(prefsUser, "prefsKeyOfferingDiscount")
        }

        if (signedIn &&
            when {
                isMainFlavor -> lastVersionCode < 305L
                else -> isSecondaryFlavor && lastVersionCode < 5306L
            }
        ) {
            // Rebuilds the companies from the stored JSON with the second argument false.
            // Malformed JSON is logged and skipped.
            try {
                val companies = Prefs.getString(Prefs.getDefaultPreferences(), "prefsKeyCompaniesJsonString")

                if (companies.isNotEmpty()) {
                    setCompaniesFromJson(JSONArray(companies), false)
                }
            } catch (t: Throwable) {
                logError(t)
            }
        }

        // Applies only when nobody is signed in but an email was stored. It gives OneSignal
        // consent and re-enables push.
        if (!signedIn &&
            when {
                isMainFlavor -> lastVersionCode < 316L
                isSecondaryFlavor -> lastVersionCode < 5315L
                else -> isTertiaryFlavor && lastVersionCode < 14L
            } &&
            Prefs.getString(Prefs.getDefaultPreferences(), "user_email").isNotEmpty()
        ) {
            OneSignal.provideUserConsent(true)
            OneSignal.disablePush(false)
        }

        // Ports the format-enabled keys in the store PrefsProvider returns here, and drops its
        // format-order keys.
        if (when {
                isMainFlavor -> lastVersionCode < 321L
                isSecondaryFlavor -> lastVersionCode < 5317L
                else -> isTertiaryFlavor && lastVersionCode < 18L
            }
        ) {
            val isDisableFormatsRequired = isPortingDisabled

            // Sets the request flag that portLegacyUserData checks, except in the tertiary flavor.
            if (!isTertiaryFlavor && (!isFreeUser || isEnterpriseUser || isDisableFormatsRequired)) {
                Prefs.putBoolean(prefs, "prefsKeyLegacyPortDisabledFormats", true)
            }

            val guestPrefs = PrefsProvider.getPrefs(dorderio, "")
            val tb = Prefs.edit(guestPrefs)

            // Edits go through the editor and take effect only at apply(), so this loop reads the
            // values as they were before the port.
            for ((k, v) in guestPrefs.all) {
                if (k.startsWith("userPrefsKeyFormatOrder")) {
                    tb.remove(k)
                } else {
                    portLegacyPreference(tb, k, v, isDisableFormatsRequired)
                }
            }

            // Marks this store as ported, so portLegacyUserData skips the format port for it
            // later. apply() writes asynchronously.
            tb.putBoolean("prefsKeyLegacyPortedDisabledFormats", true)
            tb.apply()

            // Copies the user's email token into the default store under "email_token".
            if (signedIn) {
                Prefs.putString(prefs, "email_token", Prefs.getString(userPrefs, "prefsKeyEmailToken"))
            }
        }

        if (signedIn &&
            when {
                isMainFlavor -> lastVersionCode < 329L
                else -> isSecondaryFlavor && lastVersionCode < 5319L
            } &&
            Prefs.getString(prefsUser, "prefsKeyLastEditedDesignProject").isNotEmpty()
        ) {
            // Re-creates the long-press shortcut for the last edited design, with null as the
            // second argument.
            Project.updateLongPressShortcut(
                dorderio,
                null,
                Prefs.getString(prefsUser, "prefsKeyLastEditedDesignProject"),
                Prefs.getString(prefsUser, "prefsKeyLastEditedProjectName")
            )
        }

        // If this branch runs, the else-if below is skipped. That is safe because this branch also
        // removes the free PDF download key.
        if (when {
                isMainFlavor -> lastVersionCode < 508L
                isSecondaryFlavor -> lastVersionCode < 5524L
                isQuaternaryFlavor -> lastVersionCode < 20L
                else -> isTertiaryFlavor && lastVersionCode < 85L
            }
        ) {
            // Drops every cached formats entry by prefix, so the formats are fetched again.
            prefs.all.keys.forEach {
                if (it.startsWith("prefsKeyFormatsCacheFor_")) {
                    Prefs.remove(prefs, it)
                }
            }
            if (signedIn)
                Prefs.remove(prefsUser, "userPrefsKeyFormatOrder")
            Prefs.remove(prefs, "prefsKeyFreePdfDownloads")
        } else if (when {
                isMainFlavor -> lastVersionCode < 513L
                isQuaternaryFlavor -> lastVersionCode < 21L
                else -> isTertiaryFlavor && lastVersionCode < 86L
            }
        ) {
            Prefs.remove(prefs, "prefsKeyFreePdfDownloads")
        }

        if (signedIn &&
            when {
                isMainFlavor -> lastVersionCode < 407L
                isSecondaryFlavor -> lastVersionCode < 5403L
                else -> isTertiaryFlavor && lastVersionCode < 29L
            }
        ) {
            // The account sync waits 1000 ms instead of running during the migration.
            runDelayed(1000L) {
                if (signedIn)
                    syncUserAccount()
            }
        }

        if (signedIn &&
            when {
                isMainFlavor -> lastVersionCode < 417L
                isSecondaryFlavor -> lastVersionCode < 5414L
                else -> isTertiaryFlavor && lastVersionCode < 36L
            } &&
            prefs.contains("member_id")
        ) {
            // Copies the member ID into the user store. The contains check stops a default value
            // from being copied.
            Prefs.putInt(prefsUser, "member_id", Prefs.getInt(prefs, "member_id"))
        }

        // The companies JSON is removed only when it is exactly an empty array "[]".
        if (when {
                isMainFlavor -> lastVersionCode < 429L
                isSecondaryFlavor -> lastVersionCode < 5424L
                else -> isTertiaryFlavor && lastVersionCode < 46L
            } &&
            Prefs.getString(prefs, "prefsKeyCompaniesJsonString") == "[]"
        ) {
            Prefs.remove(prefs, "prefsKeyCompaniesJsonString")
        }

        if (isSecondaryFlavor && lastVersionCode < 5317L) {
            Prefs.putBoolean(prefsUser, "prefsKeyAcceptedPdfTerms", true)
        }

        if (when {
                isMainFlavor -> lastVersionCode < 516L
                isSecondaryFlavor -> lastVersionCode < 5528L
                isTertiaryFlavor -> lastVersionCode < 89L
                else -> isQuaternaryFlavor && lastVersionCode < 23L
            }
        ) {
            // Clears the config and trial keys with a synchronous commit before
            // resetAppState(true) is called.
            val editor = Prefs.edit(prefs)
            editor.remove("prefsKeyConfig")
            editor.remove("prefsKeyLastConfigUpdate")
            editor.remove("monthlyFreeTrial")
            editor.remove("annualFreeTrial")
            editor.commit()

            dorderio.resetAppState(true)
        }

        // Sets the request flags that portLegacyUserData acts on for each user store. A user who
        // is already signed in is ported right away.
        if (when {
                isMainFlavor -> lastVersionCode < 447L
                isSecondaryFlavor -> lastVersionCode < 5436L
                else -> isTertiaryFlavor && lastVersionCode < 50L
            }
        ) {
            Prefs.putBoolean(prefs, "prefsKeyClearLastMarketplaceSearch", true)
            Prefs.putBoolean(prefs, "prefsKeyLegacyPortDisabledFormats", true)

            if (signedIn)
                portLegacyUserDataNotSignedIn(prefsUser)
        }

        // Copies the old last-edited project key to the design key. The old key is kept.
        if (when {
                isMainFlavor -> lastVersionCode < 463L
                else -> isSecondaryFlavor && lastVersionCode < 5505L
            } &&
            prefsUser.contains("prefsKeyLastEditedProject")
        ) {
            Prefs.putString(
                prefsUser,
                "prefsKeyLastEditedDesignProject",
                Prefs.getString(prefsUser, "prefsKeyLastEditedProject")
            )
        }

        // Deletes the font cache directory on every upgrade, if the directory exists.
        with(File(ThemeUtils.rootDir, "fontCache")) {
            if (exists())
                deleteRecursively()
        }

        if (isSecondaryFlavor && lastVersionCode < 5519L) {
            val externalFilesDir = dorderio.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)

            if (externalFilesDir != null) {
                // File.pathSeparator is ":" on Android, so only folders whose names start with
                // this prefix and that separator match.
                val tempFoldersPrefix = "temp_content_uri_folder${File.pathSeparator}"
                val names = externalFilesDir.list()

                if (names != null) {
                    // Moves non-empty temporary folders out of the external documents folder and deletes them there
                    for (folderName in names.asSequence().filter { it.startsWith(tempFoldersPrefix) }) {
                        val folder = File(externalFilesDir, folderName)

                        // Only readable, non-empty directories are copied into documentsDir.
                        // copyRecursively does not overwrite, so an existing target makes it
                        // throw, and the error is logged.
                        if (folder.exists() && folder.isDirectory && folder.canRead()) {
                            val files = folder.list()

                            if (files != null && files.isNotEmpty()) {
                                try {
                                    folder.copyRecursively(File(ThemeUtils.documentsDir, folderName))
                                } catch (t: Throwable) {
                                    logError(t)
                                }
                            }
                        }

                        // Deletion is attempted for every matching folder, whether or not it was
                        // copied.
                        try {
                            folder.deleteRecursively()
                        } catch (t: Throwable) {
                            logError(t)
                        }
                    }
                }
            }
        }
    }

    // Clears the auto-detected libraries in that store for stored codes 1 to 525, and on every run
    // of a debug build.
    if ((lastVersionCode in 1L until 526L) || isDebugBuild) {
        Prefs.remove(PrefsProvider.getPrefs(dorderio, "aboutLibraries", false), "autoDetectedLibraries")
    }

    // Also runs when no code was stored (code 0), so a fresh install clears the legacy keys as
    // well.
    if (lastVersionCode < 526L)
        Prefs.clearLegacyKeys(prefs)
}

/**
 * Applies the default store's request flags to one user store. Each port is guarded by a per-user
 * done flag, so calling this again does not repeat work.
 */
fun portLegacyUserData(prefsUser: SharedPreferences, isNotLoggedIn: Boolean) {
    val prefs = Prefs.getPreferences(null)

    // When isNotLoggedIn is true, the request flags are only copied into done flags and the orders
    // are marked ported. The function then returns, so this store is never cleaned or ported.
    if (isNotLoggedIn) {
        if (Prefs.getBoolean(prefs, "prefsKeyClearLastMarketplaceSearch"))
            Prefs.putBoolean(prefsUser, "prefsKeyClearedLastMarketplaceSearch", true)

        if (Prefs.getBoolean(prefs, "prefsKeyLegacyPortDisabledFormats"))
            Prefs.putBoolean(prefsUser, "prefsKeyLegacyPortedDisabledFormats", true)

        Prefs.putBoolean(prefsUser, "prefsKeyLegacyPortedOrders", true)
        return
    }

    // The marketplace search and company detail keys are removed only once per user. The guard is
    // the "prefsKeyClearedLastMarketplaceSearch" flag, which is set once the keys are removed.
    if (Prefs.getBoolean(prefs, "prefsKeyClearLastMarketplaceSearch") && !Prefs.getBoolean(prefsUser, "prefsKeyClearedLastMarketplaceSearch")) {
        val editor = Prefs.edit(prefsUser)
        var changed = false

        // Removes the company details and last marketplace search keys by prefix, and commits only
        // if any key matched.
        for (k in prefsUser.all.keys) {
            if (k.run {
                    startsWith(Prefs.KEY_COMPANIES_DETAILS_PREFIX) ||
                            startsWith(Prefs.KEY_LAST_MARKETPLACE_SEARCH_KEYWORD_PREFIX) ||
                            startsWith(Prefs.KEY_LAST_MARKETPLACE_SEARCH_TYPE_PREFIX)
                }
            ) {
                editor.remove(k)
                changed = true
            }
        }

        if (changed)
            editor.commit()
        // The done flag is set even when no keys matched.
        Prefs.putBoolean(prefsUser, "prefsKeyClearedLastMarketplaceSearch", true)
    }

    // Runs the shared per-key rename on every entry of this user store, then marks it done in the
    // same commit.
    if (Prefs.getBoolean(prefs, "prefsKeyLegacyPortDisabledFormats") && !Prefs.getBoolean(prefsUser, "prefsKeyLegacyPortedDisabledFormats")) {
        val editor = Prefs.edit(prefsUser)
        val isDisableFormatsRequired = isPortingDisabled

        for ((k, v) in prefsUser.all) {
            portLegacyPreference(editor, k, v, isDisableFormatsRequired)
        }

        editor.putBoolean("prefsKeyLegacyPortedDisabledFormats", true)
        editor.commit()
    }

    // Reads copies made by toMutableSet, so the sets returned by preferences are never edited in
    // place.
    if (!Prefs.getBoolean(prefsUser, "prefsKeyLegacyPortedOrders")) {
        val editor = Prefs.edit(prefsUser)

        val oneOffOrderIds = Prefs.getStringSet(prefsUser, "prefsKeyOneOffOrderIds").toMutableSet()
        val orderIds = Prefs.getStringSet(prefsUser, "prefsKeyOrderIds").toMutableSet()
        val cancelledOrderIds = Prefs.getStringSet(prefsUser, "prefsKeyCancelledOrderIds").toMutableSet()
        val accountHoldOrderIds = Prefs.getStringSet(prefsUser, "prefsKeyAccountHoldOrderIds").toMutableSet()
        // May be null, which never equals a product ID looked up below.
        val productOnHold = prefsUser.getString("prefsKeyPendingAccountHoldProduct", null)

        val it = orderIds.iterator()

        // One-off products are moved out of the subscription order IDs
        while (it.hasNext()) {
            val orderId = it.next()
            val productId = Prefs.getString(prefs, "prefsKeyProductFor_$orderId")

            if (productId.startsWith("credits") || productId.contains("lifetime")) {
                // The iterator's remove is used, so the set can shrink while it is being iterated.
                it.remove()
                oneOffOrderIds += orderId
                cancelledOrderIds -= orderId
                accountHoldOrderIds -= orderId

                if (productOnHold == productId)
                    editor.remove("prefsKeyPendingAccountHoldProduct")
            }
        }

        // The sets are rewritten whenever the one-off set is non-empty, including when it only
        // held IDs from earlier runs.
        if (oneOffOrderIds.isNotEmpty()) {
            editor.putStringSet("prefsKeyOneOffOrderIds", oneOffOrderIds)
            editor.putStringSet("prefsKeyOrderIds", orderIds)
            editor.putStringSet("prefsKeyCancelledOrderIds", cancelledOrderIds)
            editor.putStringSet("prefsKeyAccountHoldOrderIds", accountHoldOrderIds)
            editor.remove("prefsKeyCancelledInApp")
        }

        // Marks the orders ported even when nothing moved, so this loop runs once per store.
        editor.putBoolean("prefsKeyLegacyPortedOrders", true)
        editor.commit()
    }
}

/**
 * Delegates with isNotLoggedIn set to false, so the cleanup, format and order ports run rather
 * than the early return.
 */
fun portLegacyUserDataNotSignedIn(prefsUser: SharedPreferences) = portLegacyUserData(prefsUser, isNotLoggedIn = false)
