/*
 * Writes a formatted fetching-file message, built around the given text, into the activity's
 * progress dialog. The class holds no state, so the companion instance can be shared.
 */
package com.dorderio.app.utilities

import app.util.ThemeUtils
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.setProgressMessage

class FetchingFileMessage : (ToolbarActivity, String) -> Unit {
    companion object {
        val fetchingFileCallback = FetchingFileMessage()
    }

    override fun invoke(activity: ToolbarActivity, message: String) {
        // Nothing happens when the activity has no dialog.
        activity.dialog?.setProgressMessage(ThemeUtils.formatString(R.string.fetching_file_s, message))
    }
}
