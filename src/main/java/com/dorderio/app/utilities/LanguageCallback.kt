/*
 * Hands the captured Language to the callback, ignoring the Context; FetchLanguageTask runs it on
 * the UI thread.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Language

internal class LanguageCallback(
    private val callback: (Language) -> Unit,
    private val thisRun: Language
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        this@LanguageCallback.callback(thisRun)
    }
}
