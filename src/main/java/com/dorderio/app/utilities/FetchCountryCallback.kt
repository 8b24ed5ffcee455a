/*
 * When invoked, ignores the Context and hands the Country captured at construction to the
 * callback.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Country

private class FetchCountryCallback(
    private val callback: (Country) -> Unit,
    private val thisRun: Country
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        this@FetchCountryCallback.callback(thisRun)
    }
}
