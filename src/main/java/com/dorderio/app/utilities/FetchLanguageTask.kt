/*
 * In an Anko background task, finds the language whose code matches, ignoring case, and posts it
 * to the callback on the UI thread.
 */
package com.dorderio.app.utilities

import android.content.Context
import com.dorderio.app.model.Language
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

private class FetchLanguageTask(
    private val supportedOnWeb: Boolean,
    private val code: String,
    private val callback: (Language) -> Unit
) : (AnkoAsyncContext<Context>) -> Unit {

    override fun invoke(async: AnkoAsyncContext<Context>) {
        val context: Context? = async.weakRef.get()

        // If getAll returns null or nothing matches, the callback is never called.
        Language.getAll(context, false, supportedOnWeb, null)?.find { it.code.equals(code, true) }?.let { c ->
            async.uiThread(LanguageCallback(callback, c))
        }
    }
}
