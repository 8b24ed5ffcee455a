/*
 * Handles the supported-languages response. If the result is a JSON array that parses into a
 * string set, the set is stored in preferences and the callback receives the language and country
 * to use. Otherwise the failure is reported through fetchAndProceed, unless showOnlineCheckToast
 * returns true.
 */
package com.dorderio.app

import android.view.View
import com.dorderio.app.utilities.preferences
import base.writeStringSet
import com.dorderio.app.utilities.showOnlineCheckToast
import com.dorderio.core.util.fromJsonSafely
import app.networkcheck.ApiResponse
import org.json.JSONArray
import app.resources.StringSetTypeToken
import java.util.Locale

private class LanguagesCallback(
    private val signIn: SignIn,
    private val email: String,
    private val callback: (String, String) -> Unit,
    private val languageCode: String,
    private val countryCode: String
) : (ApiResponse<*>) -> Unit {
    override fun invoke(response: ApiResponse<*>) {
        signIn.activity.setProgressVisibility(View.GONE)
        // Turns false only after a parsed set is handled. A non-array result or a failed parse
        // therefore falls through to the failure path below.
        var proceed = true

        (response.result as? JSONArray)?.toString()?.let { langsJson ->
            val supportedLanguages = langsJson.fromJsonSafely(StringSetTypeToken(), "")
            if (supportedLanguages != null) {
                writeStringSet(preferences(null), "prefsKeySupportedLanguages", supportedLanguages)

                // The match ignores case. For example, "EN_US" against a stored "en_us" keeps the
                // requested code. With no match, the callback gets "en_us", and an empty country
                // falls back to Locale.US.country, which is "US".
                val validLangCode = supportedLanguages.any { it.equals(languageCode, ignoreCase = true) }

                callback.invoke(
                    if (validLangCode) languageCode else "en_us",
                    if (countryCode.isNotEmpty()) countryCode else Locale.US.country
                )

                proceed = false
            }
        }

        if (proceed && !showOnlineCheckToast(signIn.activity)) {
            signIn.fetchAndProceed("languages_list", "${response.statusCode}", email)
        }
    }
}
