/*
 * Reads the first "country_code" value from the supplied map and, when one exists, loads that
 * country and shows its name in the handler's title view.
 */
package com.dorderio.app.fragments

import app.callbacks.ScreenEventHandler
import app.networkcheck.ApiResponse
import com.dorderio.app.utilities.loadCountry

class CountryCodeLookupHandler(private val handler: ScreenEventHandler) : (ApiResponse<Any>, Map<String, Collection<String>>?) -> Unit {
    override fun invoke(response: ApiResponse<Any>, countryInfo: Map<String, Collection<String>>?) {
        // The response argument is never read, and a null map, a missing key or an empty
        // collection all end here without doing anything.
        countryInfo?.get("country_code")?.firstOrNull()?.let { countryCode ->
            handler.screen2.activity?.loadCountry(identifier = countryCode, onLoad = LookupCountryNameSetter(handler))
        }
    }
}
