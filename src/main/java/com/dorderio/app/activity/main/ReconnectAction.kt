/*
 * Action that logs an analytics event and reloads the project from passedInUrl. It does neither
 * when a download is queued and cachedPageCount is zero or more.
 */
package com.dorderio.app.activity.main

import app.billing2.AnalyticsLogger

internal class ReconnectAction(
    private val activity: DesignEditorActivity,
    private val passedInUrl: String
) : () -> Unit
{
    override fun invoke() {
        if (!activity.isDownloadQueued || activity.cachedPageCount < 0) {
            AnalyticsLogger.logEvent(
                "Reloading editor reconnect",
                true,
                true
            )
            activity.loadProject(passedInUrl, true)
        }
    }
}
