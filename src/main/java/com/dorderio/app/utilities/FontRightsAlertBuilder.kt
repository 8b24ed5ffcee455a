/*
 * Sets up a yes/no alert for a font file: yes opens a confirm dialog titled with the file name
 * asking the user to confirm their rights to the font, and passes the answer to
 * AskForRightsAndUploadCallback with the same activity, extras and file; no cancels the upload.
 */
package com.dorderio.app.utilities

import org.jetbrains.anko.AlertBuilder
import android.os.Bundle
import com.dorderio.certificates.R
import com.dorderio.core.activity.ToolbarActivity
import app.util.ThemeUtils
import java.io.File

class FontRightsAlertBuilder(
    private val activity: ToolbarActivity,
    private val file: File,
    private val extras: Bundle?
) : (AlertBuilder<*>) -> Unit {
    override fun invoke(ab: AlertBuilder<*>) {
        ab.positiveButton(R.string.yes) {
            activity.showConfirmDialog(
                file.name,
                ThemeUtils.getString(R.string.i_have_the_rights_to_use_this_font_etc),
                false,
                AskForRightsAndUploadCallback(activity, extras, file)
            )
        }
        ab.negativeButton(R.string.no) { activity.cancelUpload() }
    }
}
