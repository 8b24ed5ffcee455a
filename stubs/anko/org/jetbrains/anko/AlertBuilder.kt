// Stands in for Anko's AlertBuilder interface (org.jetbrains.anko:anko-commons, not served).
package org.jetbrains.anko

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.annotation.StringRes

interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context

    var title: CharSequence
    var titleResource: Int

    var message: CharSequence
    var messageResource: Int

    var customView: View

    fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun positiveButton(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun negativeButton(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit)
    fun neutralPressed(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    // The app's name for neutralPressed
    fun neutralButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) = neutralPressed(buttonText, onClicked)
    fun neutralButton(@StringRes buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) = neutralPressed(buttonTextResource, onClicked)

    fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit)

    fun build(): D
    fun show(): D
}
