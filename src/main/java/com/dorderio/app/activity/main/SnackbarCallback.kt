/*
 * On dismissal, clears the activity's connection snackbar reference and removes this callback from
 * the snackbar.
 */
package com.dorderio.app.activity.main

import com.google.android.material.snackbar.Snackbar

class SnackbarCallback(private val activity: DesignEditorActivity) : Snackbar.Callback()
{
    override fun onDismissed(sb: Snackbar?, event: Int) {
        activity.connectionSnackbarRef = null
        sb?.removeCallback(this)
    }
}
