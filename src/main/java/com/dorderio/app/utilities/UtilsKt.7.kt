package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import api.ApiResponse
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Incentive
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.model.Size
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.test.importPdf
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.showCheckBoxDialog
import app.billing2.AnalyticsLogger
import common.Constants
import app.resources.EnvironmentConfig
import app.model.FormatGroup
import entity.LayoutFormat
import entity.incentive.useCredit
import links.parseUri
import logging.L
import preferences.UserPreferences
import preferences.editDefault
import preferences.editor
import preferences.getBoolean
import preferences.getJson
import preferences.getString
import preferences.preferencesFor
import preferences.putBoolean
import preferences.putJson
import preferences.putLong
import preferences.putString
import preferences.remove
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import org.json.JSONArray
import org.json.JSONObject

var countryCode: String? = null

fun Context.processLoginInfo(joResponse: JSONObject, loginCredentials: String?, fromGuest: Boolean, clearCompanies: Boolean, languageCode: String?, countryId: String?) {
    loginCredentials?.let { saveCredentials(it) }

    val validated = joResponse.optBoolean("validated")
    val uid = joResponse.getString("user_id")

    if (clearCompanies) {
        Cache.companies = null
        preferencesFor(null).remove("prefsKeyCompaniesJsonString")
        Cache.clearCaches(!isCompanyFlow())
    }
    // Refreshed after the caches are cleared so it reflects the user just logged in.
    countryCode = userCountryCode()

    val prefsUnknownUser = UserPreferences.getPreferences(this, "")

    // For the Editor Only Mode, move all video project prefs from the guest file to the user prefs file
    if (isEditorOnlyMode) {
        val userPrefs = UserPreferences.getPreferences(this, uid)
        val userEditor = userPrefs.editor()
        val unknownUserEditor = prefsUnknownUser.editor()
        val videoProjectPrefs = userPrefs.getJson<MutableList<String>>("prefsKeyVideoProjects")
        val unknownUserVideoProjectPrefs = prefsUnknownUser.getJson<List<String>>("prefsKeyVideoProjects")
        // Guest projects go ahead of the user's own. An id present in both files ends up listed
        // twice.
        videoProjectPrefs.addAll(0, unknownUserVideoProjectPrefs)
        unknownUserVideoProjectPrefs.forEach { designId ->
            userEditor.putString("prefsKeyVideoProjectForId_" + designId, prefsUnknownUser.getString("prefsKeyVideoProjectForId_" + designId))
            userEditor.putString("prefsKeyStickerElementsForId_" + designId, prefsUnknownUser.getString("prefsKeyStickerElementsForId_" + designId))
            unknownUserEditor.remove("prefsKeyVideoProjectForId_" + designId)
            unknownUserEditor.remove("prefsKeyStickerElementsForId_" + designId)
        }
        // The user file is committed synchronously before the guest entries are removed with
        // apply, so the projects are stored under the user first.
        userEditor.putJson("prefsKeyVideoProjects", videoProjectPrefs).commit()
        unknownUserEditor.remove("prefsKeyVideoProjects").apply()
    }

    // Move pending PDFs and their data from the guest prefs to the user prefs
    val prevPdfNew: Boolean? = if (!canUsePdfEditing && !isDorderioOrCertUser) {
        null
    } else {
        val userPrefs = UserPreferences.getPreferences(this, uid)
        val userEditor = userPrefs.editor()
        val unknownUserEditor = prefsUnknownUser.editor()
        val pendingPdfsUnknownUser: Collection<String> = prefsUnknownUser.getJson<List<String>>("prefsKeyPdfUrls")

        // The guest value is read here because this block removes it from the guest file; it is
        // returned so the fromGuest step below can use it as the default for the user's
        // "prefsKeyNew".
        val prevPdfNew = if (prefsUnknownUser.contains("prefsKeyNew")) {
            prefsUnknownUser.getBoolean("prefsKeyNew").also { prevPdfNew ->
                userEditor.putBoolean("prefsKeyNew", prevPdfNew)
                unknownUserEditor.remove("prefsKeyNew")
            }
        } else {
            null
        }

        if (pendingPdfsUnknownUser.isNotEmpty()) {
            prefsUnknownUser.all.forEach { (key, value) ->
                if ((key.startsWith("prefsKeyPdf") && key != "prefsKeyPdfUrls")
                    || key.startsWith("prefsKeyPdfFilePathForUrl_")
                    || key.startsWith("prefsKeyOriginalPathForPath_")
                    || key.startsWith("prefsKeyNameForUrl_")
                    || key.startsWith("prefsKeyPdfModified_")
                ) {
                    unknownUserEditor.remove(key)

                    // Every matching key is removed from the guest file, but it is copied only
                    // when the user file lacks it, so an existing user value always wins.
                    if (!userPrefs.contains(key))
                        copyPreferenceValue(value, prefsUnknownUser, key, userEditor)
                }
            }

            unknownUserEditor.remove("prefsKeyPdfUrls").apply()

            // The user's list comes first and the guest list is appended with no de-duplication.
            userEditor.putJson<List<String>>(
                "prefsKeyPdfUrls",
                userPrefs.getJson<List<String>>("prefsKeyPdfUrls") + pendingPdfsUnknownUser
            ).commit()
        }

        prevPdfNew
    }

    if (fromGuest) {
        val all = prefsUnknownUser.all
        val userPrefs = UserPreferences.getPreferences(this, uid)
        val userEditor = userPrefs.editor()

        if (!userPrefs.contains("prefsKeyNew"))
            userEditor.putBoolean("prefsKeyNew", prevPdfNew ?: true)

        if (all.isNotEmpty()) {
            all.forEach { (key, value) ->
                try {
                    // Only these keys survive a guest login. Everything else is dropped by the
                    // clear below, and a failure on one key is logged without stopping the rest.
                    if (
                        key == "userPrefsKeyCustomFormats" ||
                        key.startsWith("userPrefsKeyFormatOrder") ||
                        key.startsWith("userPrefsKeyFormatEnabled") ||
                        key == "prefsKeyAcceptedPdfTerms" ||
                        key == "prefsKeyHasAllFuturePdfFontsRights" ||
                        key == "prefsKeyDetails"
                    ) {
                        copyPreferenceValue(value, prefsUnknownUser, key, userEditor)
                    }
                } catch (t: Throwable) {
                    L.log(t, 6)
                }
            }

            prefsUnknownUser.editor().clear().apply()
        }

        // Committed even when the guest file was empty, so the "prefsKeyNew" default is still
        // written.
        userEditor.commit()
    } else {
        // On a non-guest login, only true acceptance flags are carried over. A false guest value
        // never overwrites the user's, and the guest file is left in place.
        if (prefsUnknownUser.getBoolean("prefsKeyAcceptedPdfTerms"))
            UserPreferences.getPreferences(this, uid).putBoolean("prefsKeyAcceptedPdfTerms", true)
        if (prefsUnknownUser.getBoolean("prefsKeyHasAllFuturePdfFontsRights"))
            UserPreferences.getPreferences(this, uid).putBoolean("prefsKeyHasAllFuturePdfFontsRights", true)
        if (prefsUnknownUser.contains("prefsKeyWattpadParams"))
            UserPreferences.getPreferences(this, uid).putString("prefsKeyWattpadParams", prefsUnknownUser.getString("prefsKeyWattpadParams"))
    }

    val credentials = joResponse.optJSONObject("credentials")

    // A "credentials" object takes precedence for token and hash. getString throws JSONException
    // when a required field is missing, aborting the login before anything below runs. The commit
    // is synchronous, so the user id is stored before the user-dependent calls that follow.
    editDefault()
        .putString("user_id", uid)
        .putLong("userProfileKeyUserIdInCompany", joResponse.optLong("id"))
        .putString("user_token", credentials?.getString("token") ?: joResponse.getString("user_token"))
        .putString("user_hash", credentials?.getString("hash") ?: joResponse.getString("user_hash"))
        .putString("user_email", joResponse.getString("email"))
        .putString("username", joResponse.getString("nickname"))
        .putString("profile_picture", joResponse.getString("profile_picture"))
        .putString("email_token", joResponse.optString("email_token"))
        .putString("language_code", languageCode ?: optStringOrDefault("locale", null, joResponse))
        .putString("country_id", countryId)
        .putBoolean("validated", validated)
        .commit()

    UserPreferences.addTargets(uid)
    UserPreferences.preloadAll(this)

    updateUserRoles(joResponse)

    if (validated) {
        useCredit(Incentive.VALIDATE)
    }

    CrashReporter.setUser(getUserId())
    AnalyticsLogger.setUserId(getUserId())

    val prefs = getPrefs()
    portLegacyUserData(prefs, fromGuest)

    if (!prefs.contains("prefsKeyLastSkippedLimitedOffer"))
        prefs.putLong("prefsKeyLastSkippedLimitedOffer", System.currentTimeMillis())

    // For a guest upgrade, locally stored details are appended to the server's array and flagged
    // for transfer. A non-JSON stored value makes JSONArray throw.
    joResponse.optJSONArray("details")?.let { userDetails ->
        if (fromGuest && getPrefs().contains("prefsKeyDetails")) {
            JSONArray(getPrefs().getString("prefsKeyDetails")).forEachJsonObject { detail ->
                userDetails.put(detail)
            }

            prefs.putBoolean("prefsKeyTransferDetails", true)
        }

        Cache.saveUserDetails(userDetails)
    }

    if (fromGuest && isPdfCert)
        prefs.putBoolean("prefsKeyAcceptedPdfTerms", true)

    if (fromGuest && isDorderioCert && !hasMicroApp && languageCode != null && countryId != null) {
        prefs.editor()
            .putString("prefsKeyPendingLanguageCode", languageCode)
            .putString("prefsKeyPendingCountryCode", countryId)
            .commit()
    }

    if (clearCompanies) {
        val language = languageCode ?: userLanguageCode()
        val country = countryId ?: userCountryCode()
        // With no known language the locale is left unchanged.
        if (language != null) {
            parseLocale(language, country)?.let {
                applyLocale(it)
            }
        }
        checkUnitFilterChange()
        setCookies()
    } else {
        updateLocale(languageCode ?: userLanguageCode(), countryId ?: userCountryCode())
    }

    // appReady is raised 5 seconds later, not immediately.
    runDelayed(5000L) { EventHandler.execute(Unit, appReady) }
}

fun addMissingFormats(result: MutableList<FormatGroup>) {
    val groupFormats = ArrayList<LayoutFormat>()

    result.forEach {
        groupFormats += it.formats
    }

    val customFormats = getCustomFormats(false)

    var modified = false

    customFormats.forEach { customFormat ->
        if (groupFormats.none { it.id == customFormat.id }) {
            val formatsWithSameSize = getFormatsMatchingSize(Size(customFormat.width, customFormat.height), groupFormats, customFormat.unit ?: "px")

            with(formatsWithSameSize.firstOrNull()) {
                if (this != null && id != 0L) {
                    customFormat.id = id
                    customFormat.campaign = campaign
                    modified = true
                }
            }
        }
    }

    if (modified) {
        saveCustomFormats(customFormats)
    }

    // Mutates result in place. The custom group is prepended only when there are both groups and
    // custom formats.
    if (result.isNotEmpty() && customFormats.isNotEmpty()) result.add(0, createCustomFormatGroup(customFormats))
}

/**
 * Sets are read back from prefs under the same key rather than taken from value. Null and any
 * other type are skipped silently.
 */
fun copyPreferenceValue(value: Any?, prefs: SharedPreferences, key: String, editor: SharedPreferences.Editor) {
    when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        is String -> editor.putString(key, value)
        is Set<*> -> editor.putStringSet(key, prefs.getStringSet(key, HashSet<String>()))
    }
}

fun Activity.askForFontRights(title: String?, checkBoxText: String, offerOverrideForAllFutureFonts: Boolean, onOk: () -> Unit) {
    // When not cautious there is no dialog and onOk runs at once.
    if (!isCautious) {
        onOk()
    }
    else {
        var accepted = false
        var confirmedAllRights = false
        val dialog: AlertDialog? = showCheckBoxDialog(checkBoxText, title, null, false, { dialogView ->

            if (offerOverrideForAllFutureFonts) {
                val checkBox = (dialogView as? ViewGroup)?.inflateView(R.layout.pdf_fonts_rights, true)
                    ?.findViewById<View>(R.id.cbConfirmedAllRights) as? CompoundButton
                importPdf.checkBox.confirmAllFontRights.set(checkBox)
                checkBox?.setOnCheckedChangeListener { _, isChecked -> confirmedAllRights = isChecked }
            }

            positiveButton(android.R.string.ok) {
            }

            negativeButton(android.R.string.cancel) {
                // Cancelling also revokes any earlier blanket font rights.
                getPrefs().putBoolean("prefsKeyHasAllFuturePdfFontsRights", false)
            }
        }) {
            accepted = it
        }

        if (dialog != null) {
            // The OK handler is replaced after the dialog is shown, so tapping OK without ticking
            // the checkbox leaves the dialog open. The empty lambda above only creates the button.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                if (accepted) {
                    if (confirmedAllRights)
                        // Rights for all future fonts are stored only when the required checkbox
                        // is also ticked.
                        getPrefs().putBoolean("prefsKeyHasAllFuturePdfFontsRights", true)
                    dialog.dismiss()
                    onOk()
                }
            }
        }
    }
}

fun JSONArray?.forEachJsonObject(action: (json: JSONObject) -> Unit) {
    if (this != null) {
        // Objects are collected first, so entries appended by action are not visited. Null
        // receivers and non-object entries are skipped.
        val objects = ArrayList<JSONObject>().apply {
            for (i in 0 until length()) {
                optJSONObject(i)?.let {
                    add(it)
                }
            }
        }

        objects.forEach { action(it) }
    }
}

fun base64StringFromImageFile(file: File): String? {
    return try {
        val byteArray = ByteArrayOutputStream().apply {
            try {
                file.forEachBlock { bytes, length -> write(bytes, 0, length) }
            } catch (t: Throwable) {
                // Only IOExceptions while reading are handled here. Anything else reaches the
                // outer catch and the method returns null.
                if (t is IOException)
                    L.log(t, 4)
                else
                    throw t
            }
        }.toByteArray()
        // Uses the last four characters, matched case-insensitively, so "photo.PNG" gives ".PNG".
        // A path shorter than four characters throws and the method returns null.
        val ext = file.path.substring(file.path.length - 4)
        L.v("ext: " + ext)
        val prefix = if (ext.equals(".png", true) || ext.equals(".gif", true)) "data:image/png;base64," else "data:image/jpeg;base64,"
        // NO_WRAP keeps line breaks out of the data URI.
        val output = prefix + Base64.encodeToString(byteArray, Base64.NO_WRAP)
        return output
    } catch (t: Throwable) {
        if (t is FileNotFoundException)
            L.log(t, 4)
        else
            L.log(t, 6)

        null
    }
}

fun formatUsdPrice(value: Double): String =
        Constants.USD_PRICE_FORMAT.format(value)

fun processPayment(
    context: Context?,
    joParams: JSONObject,
    paymentMethod: PaymentMethod,
    ignore403: Boolean,
    callback: (ApiResponse<out Any>) -> Unit
) {
    // CARD and GOOGLE_PAY share the Stripe endpoint. The exhaustive when makes a new PaymentMethod
    // fail to compile until it is mapped.
    val endpoint: String = when (paymentMethod) {
        PaymentMethod.CARD, PaymentMethod.GOOGLE_PAY -> "payment/gateway/stripe/process"
        PaymentMethod.GOOGLE -> "payment/gateway/google-wallet/process"
    }

    FirestarterK(
        context, endpoint,
        joParams.toJsonModel(),
        EnvironmentConfig.apiUrl,
        ignore403 = ignore403,
        longTimeout = true,
        callback = callback
    )
}


fun Context.openAppInStore(appName: String) {
    // Strips ".debug" so the store listing is the release package, for example
    // "com.example.app.debug" becomes "com.example.app".
    with(appName.removeSuffix(".debug")) {
        AnalyticsLogger.logEvent(
            "Open app in store",
            mapOf(
                "app" to this
            )
        )

        Intent(Intent.ACTION_VIEW, parseUri("market://details?id=$this")).apply {
            // CLEAR_TASK only takes effect together with NEW_TASK. NEW_TASK also allows starting
            // from a non-Activity context.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this@openAppInStore.startActivity(this)
        }
    }
}
