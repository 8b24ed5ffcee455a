/*
 * No-argument callback that refetches the current page with whenLoadedOnly set, so the refresh can
 * be handed to code that runs it later.
 */
package com.dorderio.app.activity.main

/**
 * Deferred refresh of the current page that only fetches it once loaded.
 */
internal class DesignEditorActivityDeferredFetchCurrentPage(private val activity: DesignEditorActivity) : () -> Unit {
    override fun invoke() {
        activity.fetchCurrentPage(whenLoadedOnly = true)
    }
}
