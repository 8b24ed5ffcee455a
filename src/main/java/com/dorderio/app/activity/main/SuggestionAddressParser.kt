package com.dorderio.app.activity.main

import com.dorderio.core.util.optStringOrDefault
import kotlin.jvm.internal.Lambda
import app.model.PostalAddress
import org.json.JSONObject
import util.report

/**
 * Turns one suggestion object into a PostalAddress, or null when it cannot be parsed.
 */
internal object SuggestionAddressParser : Lambda<PostalAddress?>(1), (JSONObject) -> PostalAddress? {
    override fun invoke(it: JSONObject): PostalAddress? = try {
        // The address block is optional, so every field from it may be null.
        val jaAddress = it.optJSONObject("address")

        // PostalAddress(name, street, street2, city, state, postalCode, countryName, countryCode, query)
        PostalAddress(
            it.getString("label"),
            jaAddress?.optStringOrDefault("street") ?: it.getString("label"),
            jaAddress?.optStringOrDefault("district"),
            jaAddress?.optStringOrDefault("city"),
            jaAddress?.optStringOrDefault("state"),
            jaAddress?.optStringOrDefault("postalCode"),
            jaAddress?.optStringOrDefault("country"),
            jaAddress?.optStringOrDefault("countryCode"),
            null
        )
    } catch (t: Throwable) {
        // A missing label throws; the entry is reported and skipped rather than
        // aborting the whole list.
        report(Exception("Unable to parse address $it", t))
        null
    }
}
