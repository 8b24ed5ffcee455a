/*
 * Lets the user fill four logo slots for primary, secondary, black and white colour keys, each
 * tied to a button id. An upload becomes a BrandKitLogo whose type3 is decided by the confirmed
 * file extension, and it is added under editedKey. getAssetValue maps type3 back to vector or
 * image. bindPlaceholder hides the empty-state view and shows the logo thumbnail when the slot has
 * a logo.
 */
package app.setup

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.model.BrandKitAsset
import app.model.BrandKitLogo
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.tour.PlaceholderImageAssetSetup
import com.dorderio.app.model.Media
import com.dorderio.certificates.R
import com.dorderio.core.util.loadPath
import com.dorderio.core.view.ProgressBar
import app.resources.ViewIds

class LogoPlaceholderSetup : PlaceholderImageAssetSetup<BrandKitAsset>(*arrayOf("logo_primary_colour" to R.id.bPrimary, "logo_secondary_colour" to R.id.bSecondary, "logo_black_colour" to R.id.bBlack, "logo_white_colour" to R.id.bWhite)) {

    override fun getDialogScreen() = DialogScreen.SETUP_PLACEHOLDERS_LOGOS

    override val mediaPickingFlow = MediaPickingFlow.LIBRARY_LOGO

    override fun onPhotoUploaded(media: Media) {
        // Only an extension of exactly lowercase svg yields type3 = 2; uppercase, other formats or
        // a null extension yield 1.
        addNewAsset(
                BrandKitLogo().apply {
                    // 2 marks a vector (svg) upload, 1 a raster image
                    type3 = if (media.confirmedExtension == "svg") 2 else 1
                    source = media.url
                },
                editedKey
        )
    }

    /**
     * Any type3 other than 2, including values not set here, is reported as image.
     */
    override fun getAssetValue(item: BrandKitAsset) = if ((item as BrandKitLogo).type3 == 2) "vector" else "image"

    override fun bindPlaceholder(vItem: ViewGroup, key: String, item: BrandKitAsset?) {
        // Child 1 is the empty-state view and is taken out of layout with GONE; child 2 shows the
        // logo.
        val logo = item as BrandKitLogo?
        vItem.getChildAt(1).visibility = if (logo != null) View.GONE else View.VISIBLE
        // centerInside keeps the whole logo visible inside the view instead of cropping it.
        loadPath(logo?.thumbUrl).fit().centerInside().into(vItem.getChildAt(2) as ImageView)
    }

    /**
     * Both getters return null while the fragment has no view.
     */
    override fun getProgressContainer() = view?.findViewById<FrameLayout>(ViewIds.flProgress)

    override fun getProgressBar() = view?.findViewById<ProgressBar>(ViewIds.progressBarUpload)
}
