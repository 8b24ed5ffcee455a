/*
 * Click handler that closes the bottom sheet, then starts an export on ExportOptions with the
 * chosen settings. The three BooleanRef holders are read at click time, not at construction, so
 * toggles changed while the sheet was open are honoured.
 */
package app.callbacks

import android.view.View
import com.dorderio.app.fragments.ExportOptions
import com.dorderio.app.network.Format
import com.dorderio.core.util.dismissSafely
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

class ExportClickListener(
    private val dialog: BottomSheetDialog,
    private val exportOptions: ExportOptions,
    private val format: Format,
    private val highQuality: Ref.BooleanRef,
    private val transparentBackground: Ref.BooleanRef,
    private val hasWatermark: Boolean,
    private val shrink: Ref.BooleanRef,
    private val title: String?,
    private val option: Boolean,
    private val subtitle: String?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismissSafely()

        exportOptions.run {
            // A PDF project asking for DOC goes to exportDoc. Every other project and format goes
            // to export with the same arguments.
            if (project.isPdf && format == Format.DOC)
                exportDoc(format, highQuality.element, transparentBackground.element, hasWatermark, shrink.element, title, option, subtitle)
            else
                export(format, highQuality.element, transparentBackground.element, hasWatermark, shrink.element, title, option, subtitle)
        }
    }
}
