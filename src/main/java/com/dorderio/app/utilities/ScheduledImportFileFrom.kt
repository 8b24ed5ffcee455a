package com.dorderio.app.utilities

import org.jetbrains.anko.AnkoAsyncContext
import com.dorderio.core.activity.ToolbarActivity
import org.jetbrains.anko.uiThread

/**
 * Shows the name of a remote file on the UI thread when it is about to be downloaded.
 */
class ScheduledImportFileFrom(private val doAsync: AnkoAsyncContext<ToolbarActivity>) : (ToolbarActivity, String) -> Unit {

    /**
     * The name arrives on a background thread; the message is posted through doAsync for the UI
     * thread.
     */
    override fun invoke(activity: ToolbarActivity, name: String) {
        doAsync.uiThread(
            ScheduledImportFetchingMessage(name)
        )
    }
}
