/*
 * Logs an analytics event, then reloads the project from the given URL with true as loadProject's
 * second argument.
 */
package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger

class ReloadEditorSilent(private val activity: DesignEditorActivity, private val passedInUrl: String) : () -> Unit {
    override fun invoke() {
        AnalyticsLogger.logEventSimple("Reloading editor silent", true, true)
        activity.loadProject(passedInUrl, true)
    }
}
