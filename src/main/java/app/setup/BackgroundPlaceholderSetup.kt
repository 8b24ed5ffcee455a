/*
 * Lets the user fill four background-image slots. Each slot has a string key paired with a button
 * view id, and these pairs go to the PlaceholderImageAssetSetup base. An uploaded photo arrives in
 * onPhotoUploaded, becomes a BrandKitImage of type BACKGROUND and is added under editedKey.
 * bindPlaceholder shows a slot's thumbnail, or its empty-state child when the slot has no asset.
 * getAssetValue reports the image type's enum name, and the two getters find the upload progress
 * views in this fragment's layout.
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
 * The pairs are spread as varargs, so image_background_1 maps to R.id.b1 and so on in order.
 */
class BackgroundPlaceholderSetup : PlaceholderImageAssetSetup<BrandKitAsset>(*arrayOf("image_background_1" to R.id.b1, "image_background_2" to R.id.b2, "image_background_3" to R.id.b3, "image_background_4" to R.id.b4)) {
    override fun getDialogScreen() = DialogScreen.SETUP_PLACEHOLDERS_BACKGROUNDS

    override val mediaPickingFlow = MediaPickingFlow.LIBRARY_BACKGROUND

    override fun onPhotoUploaded(media: Media) {
        // The new image is added under the inherited editedKey, so it lands in the slot that key
        // names when the upload finishes.
        addNewAsset(
                BrandKitImage().apply {
                    imageType = BrandKitImage.Type.BACKGROUND
                    source = media.url
                },
                editedKey
        )
    }

    /**
     * The cast expects every asset here to be a BrandKitImage; for images made by this class it
     * gives the enum name of BACKGROUND.
     */
    override fun getAssetValue(item: BrandKitAsset) = (item as BrandKitImage).imageType.enumName

    override fun bindPlaceholder(vItem: ViewGroup, key: String, item: BrandKitAsset?) {
        // Child 0 is made INVISIBLE, keeping its space, once an image exists, and child 1 receives
        // the thumbnail, cropped to fill.
        val image = item as BrandKitImage?
        vItem.getChildAt(0).visibility = if (image != null) View.INVISIBLE else View.VISIBLE
        loadPath(image?.thumbUrl).fit().centerCrop().into(vItem.getChildAt(1) as ImageView)
    }

    /**
     * Both getters return null while the fragment has no view, because view is nullable.
     */
    override fun getProgressContainer() = view?.findViewById<FrameLayout>(ViewIds.flProgress)

    override fun getProgressBar() = view?.findViewById<ProgressBar>(ViewIds.progressBarUpload)
}
