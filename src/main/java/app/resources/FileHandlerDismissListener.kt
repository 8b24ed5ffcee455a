/*
 * On dialog dismissal, deletes the temp file unless a selection was made, and finishes the
 * activity depending on mode.
 */
package app.resources

import android.content.DialogInterface
import com.dorderio.app.FileHandlerActivity
import com.dorderio.core.util.deleteTempFile
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Mode 0 serves FileConversionActivity, which only finishes when nothing was selected;
 * any other mode serves PdfRedirectActivity, which always finishes.
 */
internal class FileHandlerDismissListener(
    private val madeSelection: Ref.BooleanRef,
    private val file: File,
    private val activity: FileHandlerActivity,
    private val mode: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        when (mode) {
            0 -> {
                // With a selection made, neither the file nor the activity is touched here.
                if (!madeSelection.element) {
                    file.deleteTempFile(null)
                    activity.finish()
                }
            }
            else -> {
                if (!madeSelection.element) {
                    file.deleteTempFile(null)
                }
                // Finishing runs regardless of madeSelection, so in this mode a selection still
                // closes the activity.
                activity.finish()
            }
        }
    }
}
