/*
 * Builds an alert that lists the known error messages one per line, with a single OK button that
 * does nothing.
 */
package com.dorderio.app.activity.main

import android.text.SpannableString
import org.jetbrains.anko.AlertBuilder

class ExecuteDeleteKnownErrors(private val knownErrors: Set<String>) : (AlertBuilder<*>) -> Unit {
    override fun invoke(b: AlertBuilder<*>) {
        with(b) {
            SpannableString(knownErrors.joinToString("\n")).let {
                // Linkify adds link spans of every type it detects to the text in place, so it
                // runs before the message is set.
                android.text.util.Linkify.addLinks(it, android.text.util.Linkify.ALL)
                message = it
            }

            positiveButton(android.R.string.ok, ExecuteDeleteKnownErrorsOk)
        }
    }
}
