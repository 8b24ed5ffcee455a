/*
 * Handles a click on a PDF tour button by taking one of three paths: picking from the gallery,
 * opening the photo picker for JPG or PNG conversion, or asking for storage permissions and then
 * showing a file picker dialog. A set format narrows the picker to that format's mime type. A null
 * format offers PDF plus every conversion format. When the permission call returns false, the
 * button id is kept on the tour and no picker opens.
 */
package app.setup

import android.Manifest
import android.content.Intent
import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.fragments.tour.PdfTour
import com.dorderio.app.network.ConvertToPdfService
import com.dorderio.app.utilities.pickFromGallery
import com.dorderio.certificates.R
import com.dorderio.core.util.requestIfNeeded
import com.dorderio.core.view.Button
import com.dorderio.core.util.FragmentArgs
import app.search.FragmentUtils
import app.search.StoragePermissions
import app.util.ThemeUtils

class PdfTourClickListener(
    private val fromGallery: Boolean,
    private val tour: PdfTour,
    private val format: ConvertToPdfService.Format?,
    private val button: Button
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The gallery flag wins over any format, so this path requests no permission.
        if (fromGallery) {
            tour.pickFromGallery(3)
            return
        } else if (format == ConvertToPdfService.Format.JPG || format == ConvertToPdfService.Format.PNG) {
            PdfTour.logFileRequest(format)
            tour.startActivity(tour.activity?.let {
                FragmentArgs.createIntent(it, PhotoPickerActivity::class.java, "argMediaPickingFlow" to "CONVERT_IMAGE")
            })
            return
        }

        // A null format asks for one more permission, the images permission, on top of read and
        // write storage.
        val permission =
            format?.run { arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE) }
                ?: arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, StoragePermissions.imagesPermission, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        if (tour.requestIfNeeded(*permission, requestCode = 5002)) {
            tour.selectedFormat = format
            PdfTour.logFileRequest(format)
            if (format != null) {
                tour.selectedFormat = format
                FragmentUtils.getToolbarActivity(tour)?.let { activity ->
                    activity.showDialog(
                        DialogScreen.FILE_PICKER.create()
                            .apply {
                                FragmentUtils.setMimeType(this, format.mimeType)
                                FragmentUtils.setTitle(this, ThemeUtils.getString(R.string.select) + " $format")
                                // Both picker dialogs use the tour's hashCode as their request
                                // code.
                                FragmentUtils.setRequestCode(this, tour.hashCode())
                            },
                        false
                    )
                }
            } else {
                FragmentUtils.getToolbarActivity(tour)?.let { activity ->
                    activity.showDialog(
                        DialogScreen.FILE_PICKER.create()
                            .apply {
                                FragmentArgs.putPickerFlags(this)
                                FragmentUtils.setMimeType(this, "application/pdf")
                                FragmentUtils.setTitle(this, ThemeUtils.getString(R.string.select) + " PDF")
                                FragmentUtils.setRequestCode(this, tour.hashCode())
                                // The main mime type stays PDF, but EXTRA_MIME_TYPES widens the
                                // accepted types to every conversion format's mime type.
                                FragmentUtils.getArgs(this).putStringArray(Intent.EXTRA_MIME_TYPES, ConvertToPdfService.Format.values().map { it.mimeType }.toTypedArray())
                            },
                        false
                    )
                }
            }
        } else {
            // When the permission call returns false, the only effect is that the tour keeps this
            // button's id.
            tour.pendingViewId = button.id
        }
    }
}
