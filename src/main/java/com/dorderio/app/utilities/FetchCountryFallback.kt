package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Country
import com.dorderio.core.util.toUpperUs
import java.util.Locale

private class FetchCountryFallback(
    private val callback: (Country) -> Unit,
    private val code: String
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        callback(Country(
            code = code.toUpperUs(),
            name = if (code == "AP") "Asia/Pacific Region" else Locale("", code.toUpperUs()).displayCountry
        ))
    }
}
