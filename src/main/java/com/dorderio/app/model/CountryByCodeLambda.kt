/*
 * Turns a one-key JSON object into a Country, naming it in the current locale with the JSON value
 * as fallback, and optionally appending the name of a suffix region. The countries list is used
 * only to name a suffix code that the locale cannot name.
 */
package com.dorderio.app.model

import com.dorderio.app.utilities.getDefaultLocale
import com.dorderio.certificates.R
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.toUpperUs
import resources.getString
import app.util.ThemeUtils.getString
import app.util.ThemeUtils.formatString
import org.json.JSONObject
import java.util.Locale

/**
 * Maps a single-key JSON object (country code to fallback name) to a Country, or null when
 * the "other" option is suppressed.
 */
internal class CountryByCodeLambda(val countries: ArrayList<Country>, val removeOtherCountryOption: Boolean) : (JSONObject) -> Country? {
    override fun invoke(json: JSONObject): Country? {
        // Only the first key is read; an object with no keys makes names() null and throws here.
        val code = json.names()!!.getString(0)

        if (removeOtherCountryOption && code == "O1")
            return null

        // Locale.displayCountry returns the code itself when it has no name for it, which the
        // equality check below relies on.
        var country = when (code) {
            "O1" -> getString(R.string.other)
            "AP" -> "Asia/Pacific Region"
            else -> Locale("", code.toUpperUs()).displayCountry
        }

        // For example, {"ZZ": "Some Land"} with an unnamed ZZ yields "Some Land".
        if (country == code)
            country = json.getString(code)

        optStringOrDefault("suffix_code", null, json)?.let {
            // Fall back to the name of a known country when the locale has no display name for the suffix code
            val suffixName = (if (it == "AP") "Asia/Pacific Region" else Locale("", it.toUpperUs()).displayCountry).let { countryName ->
                if (countryName != it)
                    countryName
                else
                    countries.find { entry -> entry.code == it }?.name ?: countryName
            }

            val defaultLocale = getDefaultLocale()
            val currentLocale = Locale.getDefault()

            // Locales that are not Chinese append the suffix through the syntax_enumeration
            // string.
            country = when {
                // Traditional Chinese, or Chinese where neither locale's country is CN, puts the
                // suffix last, as in "Hong Kong (China)"; && binds tighter than ||, so the country
                // tests apply only to the language pair.
                it == "CN" && (defaultLocale == Locale.TRADITIONAL_CHINESE || currentLocale == Locale.TRADITIONAL_CHINESE || (defaultLocale.language == Locale.CHINESE.language || currentLocale.language == Locale.CHINESE.language) && defaultLocale.country != Locale.CHINA.country && currentLocale.country != Locale.CHINA.country) ->
                    "$country ($suffixName)"
                // The remaining Chinese cases have a CN country in one of the locales and put the
                // suffix first, as in "China (Hong Kong)".
                it == "CN" && (defaultLocale.language == Locale.CHINESE.language || currentLocale.language == Locale.CHINESE.language) ->
                    "$suffixName ($country)"
                else ->
                    country + formatString(R.string.syntax_enumeration, suffixName)
            }
        }

        return Country(code, country)
    }
}
