/*
 * Adds two buttons to the suggest-contact alert: OK, whose listener does nothing, and a neutral
 * button labelled with the support email formatted into R.string.contact_s, which runs
 * onContactClick.
 */
package com.dorderio.app.utilities

import com.dorderio.certificates.R
import app.billing2.Defaults
import org.jetbrains.anko.AlertBuilder
import kotlin.jvm.internal.Lambda

internal class SuggestContactDialogBuilder(private val onContactClick: () -> Unit) : Lambda<Unit>(1), (AlertBuilder<*>) -> Unit {
    override fun invoke(alert: AlertBuilder<*>) {
        alert.positiveButton(android.R.string.ok, SuggestContactOkListener)
        alert.neutralPressed(app.util.ThemeUtils.formatString(R.string.contact_s, Defaults.supportEmail), SuggestContactContactListener(onContactClick))
    }
}
