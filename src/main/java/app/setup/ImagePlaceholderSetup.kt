/*
 * Lets the user fill six general image slots, keyed image_general_1 to image_general_6 and tied to
 * buttons R.id.b1 to R.id.b6. An uploaded photo becomes a BrandKitImage of type IMAGE holding the
 * media URL, and it is added under editedKey. getAssetValue reports the image type's enum name.
 * bindPlaceholder swaps between the empty-state view and the thumbnail, and the progress getters
 * look up the upload views in this fragment.
 */
package app.setup

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.model.BrandKitAsset
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.tour.PlaceholderImageAssetSetup
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.loadPath
import com.dorderio.core.view.ProgressBar
import app.resources.ViewIds

/**
 * Six pairs are spread as varargs; the order of keys matches the order of button ids.
 */
class ImagePlaceholderSetup : PlaceholderImageAssetSetup<BrandKitAsset>(*arrayOf("image_general_1" to R.id.b1, "image_general_2" to R.id.b2, "image_general_3" to R.id.b3, "image_general_4" to R.id.b4, "image_general_5" to R.id.b5, "image_general_6" to R.id.b6)) {

    override fun getDialogScreen() = DialogScreen.SETUP_PLACEHOLDERS_IMAGES

    override val mediaPickingFlow = MediaPickingFlow.LIBRARY_IMAGE

    override fun onPhotoUploaded(media: Media) {
        // editedKey is read when the upload completes, so the image goes to whichever slot that
        // key names at that moment.
        addNewAsset(
                BrandKitImage().apply {
                    imageType = BrandKitImage.Type.IMAGE
                    source = media.url
                },
                editedKey
        )
    }

    /**
     * The cast expects a BrandKitImage; images created here report the enum name of IMAGE.
     */
    override fun getAssetValue(item: BrandKitAsset) = (item as BrandKitImage).imageType.enumName

    override fun bindPlaceholder(vItem: ViewGroup, key: String, item: BrandKitAsset?) {
        val image = item as BrandKitImage?
        vItem.getChildAt(0).visibility = if (image != null) View.INVISIBLE else View.VISIBLE
        loadPath(image?.thumbUrl).fit().centerCrop().into(vItem.getChildAt(1) as ImageView)
    }

    /**
     * Returns null while the fragment has no view.
     */
    override fun getProgressContainer() = view?.findViewById<FrameLayout>(ViewIds.flProgress)

    override fun getProgressBar() = view?.findViewById<ProgressBar>(ViewIds.progressBarUpload)
}
