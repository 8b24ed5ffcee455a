package com.dorderio.app.utilities

import com.dorderio.core.activity.ToolbarActivity
import java.io.File

class OpenPathsCallback(
    private val activity: ToolbarActivity,
    private val openPaths: List<String>
) : (Boolean) -> Unit {
    /**
     * force is ignored; only the first path is opened, and an empty list throws.
     */
    override fun invoke(force: Boolean) {
        // The app chooser is shown for everything that is not a PDF.
        File(openPaths.first()).let { file ->
            openFile(
                activity,
                file,
                chooser = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) != "application/pdf"
            )
        }
    }
}
