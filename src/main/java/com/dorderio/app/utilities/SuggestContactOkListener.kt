/*
 * Single shared listener for the OK button; its body runs nothing.
 */
package com.dorderio.app.utilities

import android.content.DialogInterface
import kotlin.jvm.internal.Lambda

internal object SuggestContactOkListener : Lambda<Unit>(1), (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // close
    }
}
