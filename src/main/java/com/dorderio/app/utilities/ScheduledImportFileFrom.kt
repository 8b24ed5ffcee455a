package com.dorderio.app.utilities

import ca.b_2
import com.dorderio.core.activity.ToolbarActivity
import org.jetbrains.anko.c

/**
 * Shows the name of a remote file on the UI thread when it is about to be downloaded.
 */
class ScheduledImportFileFrom(private val doAsync: b_2<ToolbarActivity>) : (ToolbarActivity, String) -> Unit {

    /**
     * The name arrives on a background thread; the message is posted through doAsync for the UI
     * thread.
     */
    override fun invoke(activity: ToolbarActivity, name: String) {
        doAsync.c(
            ScheduledImportFetchingMessage(name)
        )
    }
}
