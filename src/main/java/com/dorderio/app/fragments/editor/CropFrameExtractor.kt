/*
 * Pulls one frame from a video part and opens a crop screen on it. The work runs on a background
 * thread through Anko, and the UI steps run back on the VideoParts fragment. It builds crop
 * options from the part's size and current crop area. It then launches CropImageActivity for a
 * result with request code 203. If no frame can be extracted, it shows an unavailable message
 * instead.
 */
package com.dorderio.app.fragments.editor

import android.content.Intent
import android.os.Bundle
import com.dorderio.app.model.VideoPart
import com.dorderio.app.utilities.CropImageActivity
import com.dorderio.app.utilities.showUnavailableMessage
import com.dorderio.certificates.R
import com.dorderio.core.util.VideoProvider
import com.dorderio.dynamic.VideoAssemblyService
import com.theartofdev.edmodo.cropper.CropImageOptions
import com.theartofdev.edmodo.cropper.CropImageView
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import resources.getString
import app.util.ThemeUtils.getString
import helpers.fileToUri

internal class CropFrameExtractor(
    private val part: VideoPart
) : (AnkoAsyncContext<VideoParts>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<VideoParts>) {
        // The local file is tried first, and the remote url is used only when local extraction
        // returns null, so url must then be non-null.
        val frame = part.file!!.path.let { path -> VideoProvider.extractFrame(path, part.startMs) ?:
        VideoAssemblyService.extractFrame(part.url!!, part.startMs)
        }

        it.uiThread { fragment ->
            if (fragment.dismissProgressDialog()) {
                if (frame != null) {
                    val uri = frame.fileToUri()
                    val options = CropImageOptions()
                    options.allowRotation = false
                    options.allowFlipping = false
                    options.noOutputImage = true
                    options.minCropWindowWidth = 40
                    options.minCropWindowHeight = 40
                    options.outputRequestWidth = part.width
                    options.outputRequestHeight = part.height
                    // RESIZE_INSIDE with the part's own width and height keeps output inside the
                    // part's dimensions; for example, a 1280x720 part is never asked to exceed
                    // 1280x720.
                    options.outputRequestSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE
                    // The crop window starts at the part's stored cropArea, so reopening the
                    // cropper shows the last chosen area.
                    options.initialCropWindowRectangle = part.cropArea
                    options.cropMenuCropButtonTitle = getString(R.string.action_crop)
                    // If the fragment has no activity, options are not validated and no crop
                    // screen starts.
                    fragment.activity?.let { activity ->
                        options.validate()
                        val intent = Intent()
                        intent.setClass(activity, CropImageActivity::class.java)
                        val bundle = Bundle()
                        bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", uri)
                        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", options)
                        intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle)
                        // The result arrives in the fragment's onActivityResult under request code
                        // 203, so the handler must match that code.
                        fragment.startActivityForResult(intent, 203)
                    }
                } else {
                    // This is reached when both local and remote extraction return no frame.
                    fragment.activity.showUnavailableMessage()
                }
            }
        }
    }
}
