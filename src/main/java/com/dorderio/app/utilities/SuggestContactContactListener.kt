/*
 * Dialog handler for the contact button; it ignores the dialog and runs the supplied
 * onContactClick.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import kotlin.jvm.internal.Lambda

internal class SuggestContactContactListener(private val onContactClick: () -> Unit) : Lambda<Unit>(1), (DialogInterface) -> Unit {
    override fun invoke(dialogInterface: DialogInterface) {
        onContactClick()
    }
}
