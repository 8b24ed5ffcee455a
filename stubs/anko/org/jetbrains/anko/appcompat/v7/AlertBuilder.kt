// Stands in for Anko's appcompat-v7 AlertBuilder and the Appcompat factory (org.jetbrains.anko:anko-appcompat-v7-commons, not served).
package org.jetbrains.anko.appcompat.v7

import android.content.Context
import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import org.jetbrains.anko.AlertBuilderFactory

val Appcompat: AlertBuilderFactory<AlertDialog> = ::AlertBuilder

/** Collects the settings into an AppCompat AlertDialog.Builder; the getters of the write-only settings throw, as in Anko. */
class AlertBuilder(override val ctx: Context) : org.jetbrains.anko.AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(ctx)

    override var title: CharSequence
        get() = noGetter()
        set(value) { builder.setTitle(value) }

    override var titleResource: Int
        get() = noGetter()
        set(value) { builder.setTitle(value) }

    override var message: CharSequence
        get() = noGetter()
        set(value) { builder.setMessage(value) }

    override var messageResource: Int
        get() = noGetter()
        set(value) { builder.setMessage(value) }

    override var customView: View
        get() = noGetter()
        set(value) { builder.setView(value) }

    override fun positiveButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonText: String, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun neutralPressed(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonTextResource) { dialog, _ -> onClicked(dialog) }
    }

    override fun <T> items(items: List<T>, onItemSelected: (dialog: DialogInterface, item: T, index: Int) -> Unit) {
        builder.setItems(Array(items.size) { i -> items[i].toString() }) { dialog, which ->
            onItemSelected(dialog, items[which], which)
        }
    }

    override fun build(): AlertDialog = builder.create()

    override fun show(): AlertDialog = builder.show()

    /**
     * This stub throws UnsupportedOperationException, where Anko throws its own AnkoException, so
     * code that catches only AnkoException will not catch this.
     */
    private fun noGetter(): Nothing = throw UnsupportedOperationException("This setting is only written, never read")
}
