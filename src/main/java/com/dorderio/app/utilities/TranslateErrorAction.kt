/*
 * Dialog button callback that copies the error message to the clipboard and opens a translation
 * page. The source language is auto-detected and the device language is the target.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface

import com.dorderio.certificates.R

import java.net.URLEncoder

import util.copyToClipboard

import com.dorderio.app.utilities.openUrl

internal class TranslateErrorAction(private val handler: Stripe, private val message: String) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        handler.toolbarActivity?.copyToClipboard(R.string.text_copied_to_clipboard, R.string.error, message)

        // URL-encoding stops spaces and symbols in the message from breaking the query. Both steps
        // are skipped when there is no toolbar activity.
        handler.toolbarActivity?. openUrl("https://translate.google.com/?sl=auto&tl=${getLocale().language}&text=${URLEncoder.encode(message, "utf-8")}&op=translate")
    }
}
