/*
 * Sets up an alert that shows the given view and has an OK button with a no-op listener.
 */
package com.dorderio.app.activity.main

import android.view.View
import org.jetbrains.anko.AlertBuilder

internal class LoadEditorAlert(private val dialogView: View) : (AlertBuilder<*>) -> Unit {
    override fun invoke(ab: AlertBuilder<*>) {
        ab.customView = dialogView
        ab.positiveButton(android.R.string.ok, LoadEditorDismissListener)
    }
}
