/*
 * Shows the logos of a brand kit as a list, with an optional add-button row at position 0, and
 * takes new logos from the photo picker. Parsed pages are cached per dataKey in
 * brandKitContext.lists.logoPages; saveItems writes them and cachedItems reads them back.
 * getItemViewType, getLayoutRes and createViewHolder share the view types: 0 is a logo, 1 the add
 * row and 2 an SVG add row, and other types go to the superclass. Adding a logo runs through
 * setFolder, which opens PhotoPickerActivity, and then onPhotoUploaded, which adds a logo whose
 * source is the uploaded media URL.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.activity.main.EditorActivity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.Media
import com.dorderio.app.model.lists
import com.dorderio.certificates.R
import app.model.BrandKitLogo
import org.jetbrains.anko.intentFor
import org.json.JSONObject
import app.util.ThemeUtils

class BrandKitLogos : BrandKitElementsWithPlaceholders<BrandKitLogo>() {
    override val screen = Screen.BRAND_KIT_LOGOS

    /**
     * When the brand kit context is unavailable, the generic no-results text replaces the
     * superclass's empty text, matching itemCount, which is then 0.
     */
    override val emptyTextResId: Int get() {
        if (brandKitContext.isAvailable()) {
            return super.emptyTextResId
        } else {
            return R.string.no_results
        }
    }

    override fun cloneItem(item: BrandKitLogo): BrandKitLogo {
        return item.clone()
    }

    override fun setFolder(type: String, assetType: BrandKitAssetType) {
        // ADD_EXTRA is checked as the SVG Logo subtype. Any other type uses screenName, which must
        // be non-null here or the !! throws.
        val subtypeForResources = if (type == "ADD_EXTRA") "SVG Logo" else screenName!!

        // The picker opens only if checkAccess allows the subtype. The context is passed as its
        // ordinal and the raw type as "item".
        if (checkAccess(subtypeForResources)) {
            startActivity(activity?.intentFor<PhotoPickerActivity>(
                    "argMediaPickingFlow" to "LIBRARY_LOGO",
                    "argBrandKitContext" to brandKitContext.ordinal,
                    "item" to type))
        }
    }

    override fun parseItem(joItem: JSONObject): BrandKitLogo {
        return BrandKitLogo(joItem)
    }

    override fun saveItems(list: ArrayList<BrandKitLogo>?) {
        // A null list removes the cached page for dataKey rather than storing null.
        if (list != null) brandKitContext.lists.logoPages[dataKey] = list else brandKitContext.lists.logoPages.remove(dataKey)
    }

    override val cachedItems: MutableList<BrandKitLogo>? get() = brandKitContext.lists.logoPages[dataKey]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps any flow already set once super.onCreate returns, and falls back to LIBRARY_LOGO
        // only when none is set.
        if (mediaPickingFlow == null)
            mediaPickingFlow = MediaPickingFlow.LIBRARY_LOGO
    }

    override fun createViewHolder(type: Int, v: View) =
            when (type) {
                0 -> LogoViewHolder(v)
                else -> super.createViewHolder(type, v)
            }

    inner class LogoViewHolder(v: View) : NamedElementViewHolder(v, true) {
        val image = v.findViewById<ImageView>(R.id.ivImage)
        /**
         * Managers get 8 dp of padding and everyone else 4 dp. The value is converted to pixels
         * once per holder.
         */
        val margin = ThemeUtils.dpToPxInt(if (brandKitContext.isManager) 8 else 4)

        override fun bind(i: Int, item: BrandKitLogo) {
            super.bind(i, item)

            val modification: (ImageView) -> Unit = { view ->
                view.setPadding(margin, margin, margin, margin)
                view.contentDescription = item.name
            }

            // The image work waits for layout. By then the holder may have been rebound, so it
            // runs only if the holder still sits at position i, which keeps a recycled view from
            // getting a stale image.
            onLaidOut(i) {
                if (adapterPosition == i) {
                    modification(image)
                    loadImage(item.thumbUrl, image)
                }
            }
        }
    }

    /**
     * True only for non-managers in an editable kit with an empty query, and then only for editors
     * inside EditorActivity or in the template placeholder logo flow.
     */
    fun shouldShowAddButton() =
            !brandKitContext.isManager && brandKitContext.isEditable && query.isEmpty() &&
            ((brandKitContext.isEditor && activity is EditorActivity) ||
              mediaPickingFlow == MediaPickingFlow.TEMPLATE_PLACEHOLDER_LOGO)

    /**
     * Position 0 becomes the add-button row only while shouldShowAddButton() holds; every other
     * position gets the type of its item, 0 for a logo.
     */
    override fun getItemViewType(i: Int) =
        if (shouldShowAddButton() && i == 0) 1 else super.getItemViewType(i)

    /**
     * An unavailable context shows nothing. With items, one extra row is counted, so 3 logos give
     * 4; with no items the count stays 0.
     */
    override val itemCount get() =
            when {
                !brandKitContext.isAvailable() -> 0
                super.itemCount > 0 -> super.itemCount + 1
                else -> super.itemCount
            }

    /**
     * Gives 1, or 2 while the add-button row is shown.
     */
    fun getSectionCount() = 1 + if (shouldShowAddButton()) 1 else 0

    override fun getLayoutRes(type: Int) =
            when (type) {
                // Managers get the editable logo layout only when editable is also set.
                0 ->
                    if (editable && brandKitContext.isManager)
                        R.layout.item_brand_kit_logo_edit
                    else
                        R.layout.item_brand_kit_logo
                1 ->
                    if (brandKitContext.isManager)
                        R.layout.item_brand_kit_image_add_edit
                    else
                        R.layout.item_brand_kit_image_add
                2 ->
                    if (brandKitContext.isManager)
                        R.layout.item_brand_kit_svg_add_edit
                    else
                        R.layout.item_brand_kit_svg_add
                else -> super.getLayoutRes(type)
            }

    override val emptyFlows = listOf(MediaPickingFlow.LIBRARY_LOGO)

    override val fallbackFlows = listOf(MediaPickingFlow.LIBRARY_LOGO)

    override fun newItemWithNames(it: String) = BrandKitLogo(it)

    override val assetType get() = BrandKitAssetType.LOGO

    /**
     * The flow is not checked here, so every upload becomes a new logo whose source is set in
     * addItem's initializer.
     */
    override fun onPhotoUploaded(flow: MediaPickingFlow, media: Media) {
        addItem(BrandKitLogo()) { logo ->
            logo.source = media.url
        }
    }
}
