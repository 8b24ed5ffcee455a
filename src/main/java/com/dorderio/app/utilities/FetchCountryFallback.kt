/*
 * When invoked, builds a Country from the region code, ignoring the Context, and passes it to the
 * callback.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Country
import com.dorderio.core.util.toUpperUs
import java.util.Locale

internal class FetchCountryFallback(
    private val callback: (Country) -> Unit,
    private val code: String
) : (Context) -> Unit {

    /**
     * Only the exact code "AP" gets a fixed name, so lowercase "ap" does not; other codes are
     * named by Locale's display country in the default locale.
     */
    override fun invoke(context: Context) {
        // Arguments: code, name
        callback(Country(
            code.toUpperUs(),
            if (code == "AP") "Asia/Pacific Region" else Locale("", code.toUpperUs()).displayCountry
        ))
    }
}
