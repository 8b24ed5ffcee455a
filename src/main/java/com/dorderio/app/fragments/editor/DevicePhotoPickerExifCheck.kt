/*
 * Runs as an Anko async block: the EXIF read and the media updates happen on the worker thread,
 * and only the picker calls move to the UI thread, where uiThread runs its block only while the
 * picker is still referenced.
 */
package com.dorderio.app.fragments.editor

import android.view.View
import androidx.exifinterface.media.ExifInterface
import com.dorderio.app.model.Media
import com.dorderio.core.util.Logger2
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Off the main thread, reads the EXIF of a tapped device photo (the media store gives its rotation
 * but not a mirroring) and then selects it. The check is done once per item (checkedExif).
 */
class DevicePhotoPickerExifCheck(
    private val media: Media,
    private val view: View,
    private val position: Int
) : (AnkoAsyncContext<DevicePhotoPicker>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<DevicePhotoPicker>) {
        try {
            // A missing or empty path skips the read, but the item is still marked checked and
            // selected.
            media.fileUrl?.takeIf { it.isNotEmpty() }?.let { path ->
                val exif = ExifInterface(path)
                // An unknown rotation in the media store is taken from the file.
                if (media.orientation == 0)
                    media.orientation = exif.rotationDegrees
                // The mirror flag is always overwritten from the file, so it can also go back to
                // false.
                media.flippedHorizontally = exif.isFlipped
            }
        } catch (t: Throwable) {
            // An unreadable EXIF leaves the photo as the media store describes it.
            Logger2.log(t, 5)
        }
        media.checkedExif = true

        context.uiThread { picker ->
            picker.setLoading(false)
            picker.onItemSelected(media, view, position)
        }
    }
}
