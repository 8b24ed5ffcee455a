/*
 * Lets the user fill four logo-icon slots, keyed for primary, secondary, black and white colours
 * and tied to button ids. An upload becomes a BrandKitIcon whose type3 comes from the confirmed
 * file extension, and it is added under editedKey. getAssetValue turns type3 back into vector or
 * image. bindPlaceholder shows the icon thumbnail, or the empty-state view when the slot has no
 * icon.
 */
package app.setup

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.model.BrandKitAsset
import app.model.BrandKitIcon
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.fragments.tour.PlaceholderImageAssetSetup
import com.dorderio.app.model.Media
import com.dorderio.certificates.R
import com.dorderio.core.util.loadPath
import com.dorderio.core.view.ProgressBar
import app.resources.ViewIds

class IconPlaceholderSetup : PlaceholderImageAssetSetup<BrandKitAsset>(*arrayOf("logo_icon_primary_colour" to R.id.bPrimary, "logo_icon_secondary_colour" to R.id.bSecondary, "logo_icon_black_colour" to R.id.bBlack, "logo_icon_white_colour" to R.id.bWhite)) {

    override fun getDialogScreen() = DialogScreen.SETUP_PLACEHOLDERS_ICONS

    override val mediaPickingFlow = MediaPickingFlow.LIBRARY_ICON

    override fun onPhotoUploaded(media: Media) {
        // The comparison is case-sensitive, so only an extension of exactly svg sets type3 to 2;
        // any other value, including null, gives 1.
        addNewAsset(
                BrandKitIcon().apply {
                    // 2 marks a vector (svg) upload, 1 a raster image
                    type3 = if (media.confirmedExtension == "svg") 2 else 1
                    source = media.url
                },
                editedKey
        )
    }

    /**
     * Any type3 other than 2 reports image, so this label and the value set in onPhotoUploaded
     * stay two-way.
     */
    override fun getAssetValue(item: BrandKitAsset) = if ((item as BrandKitIcon).type3 == 2) "vector" else "image"

    override fun bindPlaceholder(vItem: ViewGroup, key: String, item: BrandKitAsset?) {
        // Here child 1 is the empty-state view and GONE removes it from layout; child 2 takes the
        // thumbnail.
        val icon = item as BrandKitIcon?
        vItem.getChildAt(1).visibility = if (icon != null) View.GONE else View.VISIBLE
        // centerInside scales the thumbnail to fit inside the view without cropping, unlike the
        // cropped image slots.
        loadPath(icon?.thumbUrl).fit().centerInside().into(vItem.getChildAt(2) as ImageView)
    }

    /**
     * Both getters return null while the fragment has no view.
     */
    override fun getProgressContainer() = view?.findViewById<FrameLayout>(ViewIds.flProgress)

    override fun getProgressBar() = view?.findViewById<ProgressBar>(ViewIds.progressBarUpload)
}
