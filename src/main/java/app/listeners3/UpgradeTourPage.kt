/*
 * Upgrade tour page that, after the base page has loaded its data, may rewrite its description
 * according to which features are available. The current trimmed description is compared with four
 * known resource strings, and each matching branch checks feature helpers before swapping in a
 * different message. Unrecognised text, or a branch whose checks fail, leaves the text unchanged.
 */
package app.listeners3

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.canScheduleDesigns
import com.dorderio.app.utilities.hasFreeTemplates
import com.dorderio.app.utilities.isLibraryUnlocked
import com.dorderio.app.utilities.canAutocreateDesigns
import com.dorderio.app.utilities.hasFreeBackgroundRemoval
import com.dorderio.app.utilities.hasStockImages
import com.dorderio.app.utilities.hasBackgroundRemovalLimit
import com.dorderio.app.utilities.canImportUnlimitedPdfs
import com.dorderio.certificates.R
import com.dorderio.core.fragment.TourPage
import com.dorderio.core.util.trimmedText
import app.util.ThemeUtils.getString
internal class UpgradeTourPage : TourPage() {
    override val screenName = "Upgrade"
    override val screen = Screen.TOUR_UPGRADE

    override fun loadData(bundle: Bundle?) {
        super.loadData(bundle)

        // If the view or tvDescription is missing, the null cannot be cast to TextView and this
        // line throws, so loadData must run after the view exists.
        val tvDescription = view?.findViewById<View>(R.id.tvDescription) as TextView

        val descriptionText = tvDescription.trimmedText()

        // Each branch matches by string equality, so it runs only if the layout shows exactly that
        // resource string after trimming.
        when (descriptionText) {
            getString(R.string.schedule_your_designs_to_appear_on_facebook_etc) -> {
                if (!canScheduleDesigns()) {
                    // Without scheduling, the background-removal text appears when free removal is
                    // missing or limited; free removal with no limit keeps the scheduling text.
                    if (!hasFreeBackgroundRemoval() || hasBackgroundRemovalLimit()) {
                        tvDescription.setText(R.string.remove_the_background_of_any_image_etc)
                    }
                } else {
                    // With scheduling, the text mentions Pinterest only when that app is
                    // available; otherwise the default text stays.
                    if (App.PINTEREST.isAvailable()) {
                        tvDescription.setText(R.string.schedule_your_designs_to_appear_on_facebook_pinterest_etc)
                    }
                }
            }
            getString(R.string.personalize_content_faster_by_adding_your_fonts_images_logos_and_color_palettes) -> {
                // Having stock images or an unlocked library, either one, is enough to switch to
                // the images-and-stickers text.
                if (!hasStockImages() && !isLibraryUnlocked()) {
                    // Keep default text
                } else {
                    tvDescription.setText(R.string.use_millions_of_quality_images_and_customizable_stickers_and_icons)
                }
            }
            getString(R.string.get_access_to_an_ever_growing_library_of_templates) -> {
                // Both checks must pass; free templates without autocreate keep the templates
                // text.
                if (hasFreeTemplates() && canAutocreateDesigns()) {
                    tvDescription.setText(R.string.autocreate_designs_with_your_personalized_prefilled_content)
                }
            }
            getString(R.string.ready_to_import_and_edit_unlimited_pdfs_q) -> {
                if (canImportUnlimitedPdfs()) {
                    tvDescription.setText(R.string.import_edit_and_download_as_many_pdfs_as_you_like)
                }
            }
        }
    }
}
