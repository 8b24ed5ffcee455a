/*
 * Callback that restarts the app through the settings activity.
 */
package com.dorderio.app.activity.main

class RestartAppAction(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        activity.restartApp()
    }
}
