/*
 * Lists device images as Media for the photo picker, adding SVG files for the logo, icon or
 * own-element flows. queryMedia returns null when the image permission is denied. Otherwise it
 * runs a MediaStore images query and, if SVGs are wanted, a second Files query, and both insert
 * new items at the front of one shared list. Tapping an item selects it at once if its EXIF was
 * already checked, and otherwise starts an asynchronous check first. loadData hands the grid to a
 * picker test hook after the base setup.
 */
package com.dorderio.app.fragments.editor

import android.provider.MediaStore
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.model.Media
import com.dorderio.app.model.Size
import com.dorderio.app.utilities.editor.imageMimeTypes
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.core.util.Permissions
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.certificates.R
import app.search.StoragePermissions
import com.dorderio.core.util.Logger2

class DevicePhotoPicker : DeviceMediaPicker() {
  override val screen = Screen.DEVICE_PHOTO_PICKER
  override val emptyMessageRes = R.string.you_dont_seem_to_have_any_photos_on_your_device
  override fun getPermissionMessage() = R.string.s_needs_access_to_your_gallery_for_you_to_use_your_images
  override fun getPermission() = StoragePermissions.imagesPermission

  override fun queryMedia(activity: FragmentActivity): List<Media>? {
    // SVGs are wanted for the library logo and icon flows or when adding own elements; the same
    // flag narrows the image query and turns on the SVG query.
    val includeSvg = mediaPickingFlow in listOf(MediaPickingFlow.LIBRARY_LOGO, MediaPickingFlow.LIBRARY_ICON) ||
      addOwnElements

    // Null here is distinct from the empty list returned when a query finds nothing or yields no
    // cursor.
    if (Permissions.isDenied(activity, StoragePermissions.imagesPermission))
      return null

    return ArrayList<Media>().apply {
      // Rows come sorted by ascending _ID. When SVGs are wanted, the selection is MIME_TYPE in
      // (?,?,?,?,?,?), with six placeholders bound from imageMimeTypes; otherwise no selection is
      // given and every image is returned.
      activity.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        arrayOf(
          MediaStore.Images.Media._ID,
          MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
          MediaStore.Images.Media.DATA,
          MediaStore.Images.Media.ORIENTATION,
          MediaStore.Images.Media.DATE_TAKEN,
          MediaStore.Images.Media.WIDTH,
          MediaStore.Images.Media.HEIGHT
        ),
        if (includeSvg) "${MediaStore.Images.Media.MIME_TYPE} in (${CharArray(6).apply { fill('?') }.joinToString(",")})" else null,
        if (includeSvg) imageMimeTypes else null,
        "${MediaStore.Images.Media._ID}"
      )?.let {
        // Each row is read inside its own try, so a row that throws is logged and skipped while
        // the remaining rows still load.
        while (it.moveToNext()) {
          try {
            val id = it.getInt(it.getColumnIndexOrThrow("_id"))
            val externalUrl = it.getString(it.getColumnIndexOrThrow("_data")).orEmpty()
            val orientation = it.getInt(it.getColumnIndexOrThrow("orientation"))
            val useEpochTaken = it.getLong(it.getColumnIndexOrThrow("datetaken"))
            var width = it.getInt(it.getColumnIndexOrThrow("width"))
            var height = it.getInt(it.getColumnIndexOrThrow("height"))

            // Rotated photos report their stored dimensions, so swap them
            if (orientation == 90 || orientation == 270)
              // Swap through also: width 4000, height 3000 and orientation 90 give a size of 3000
              // by 4000.
              height = width.also { width = height }

            val media = Media(Media.typeAsset).apply {
              assetId = id.toString()
              // A missing or zero DATE_TAKEN falls back to the current time.
              epochDate = if (useEpochTaken > 0) useEpochTaken else System.currentTimeMillis()
              mediaId = externalUrl
              url = externalUrl
              fileUrl = externalUrl
              size = Size(width, height)
              this.orientation = orientation
            }

            // Items already present by Media equality are skipped; inserting at index 0 reverses
            // the ascending _ID order, so the highest IDs end up first.
            if (media !in this)
              add(0, media)
          } catch (t: Throwable) {
            Logger2.log(t, 5)
          }
        }

        Logger2.v("images fetched: ${size}")
        it.close()
      }

      // SVG files come from the general Files collection, matched on the image/svg+xml MIME type,
      // and are inserted ahead of all photos.
      if (includeSvg) {
        activity.contentResolver.query(
          MediaStore.Files.getContentUri("external"),
          arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DATE_ADDED,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT
          ),
          "${MediaStore.Files.FileColumns.MIME_TYPE}=?",
          arrayOf("image/svg+xml"),
          MediaStore.Files.FileColumns._ID
        )?.let {
          while (it.moveToNext()) {
            try {
              val id = it.getInt(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
              // DATE_ADDED is in seconds, so 1500 becomes 1500000 milliseconds.
              val useEpochId = it.getInt(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)).toLong() * 1000
              val width = it.getInt(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH))
              val height = it.getInt(it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT))
              val externalUrl = it.getString(it.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)).orEmpty()

              val media = Media(Media.typeAsset).apply {
                confirmedExtension = "svg"
                assetId = id.toString()
                epochDate = if (useEpochId > 0) useEpochId else System.currentTimeMillis()
                mediaId = externalUrl
                url = externalUrl
                fileUrl = externalUrl
                size = Size(width, height)
              }

              if (media !in this)
                add(0, media)
            } catch (t: Throwable) {
              Logger2.log(t, 5)
            }
          }

          Logger2.v("SVGs fetched: ${size}")
          it.close()
        }
      }
    }
  }

  override fun onItemClick(i: Int, v: View) {
    val m = items[i]

    if (m.checkedExif)
      onItemSelected(m, v, i)
    else {
      // The asynchronous check gets the same item, view and index that onItemSelected would get.
      setLoading(true)

      doAsyncDefault(DevicePhotoPickerExifCheck(m, v, i))
    }
  }

  override fun loadData(savedInstanceState: Bundle?) {
    super.loadData(savedInstanceState)

    // The own-elements flow uses the element picker's gallery hook, and every other flow uses the
    // image picker's.
    if (addOwnElements)
      elementPicker.imageList.gallery set recyclerView
    else
      imagePicker.imageList.gallery set recyclerView
  }
}
