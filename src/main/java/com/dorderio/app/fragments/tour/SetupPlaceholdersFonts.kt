/*
 * Lets the user choose brand kit fonts for four placeholder slots, each key paired with a button
 * id and handed to the base class. Tapping a slot opens either a font picker activity or a font
 * sources dialog. The choice comes back through onEventMainThread. It is matched against brand kit
 * fonts by family and weight, and otherwise added through Fonts.addFontUrlToBrandKit. After either
 * path, updateOrAddAsset stores it under the slot key. Uploaded font files take the same path, and
 * upload progress events drive a progress overlay looked up through the view cache.
 */
package com.dorderio.app.fragments.tour

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.FontPickerActivity
import app.model.BrandKitAsset
import com.dorderio.app.model.BrandKitFont
import com.dorderio.app.model.Event
import app.model.FontVariant
import app.model.UploadNotification
import app.model.WebFont
import com.dorderio.app.model.getBrandKitFonts
import app.resources.ViewIds
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.canUsePdfEditing
import com.dorderio.app.utilities.isGuestLibraryAllowed
import com.dorderio.app.utilities.microApp
import com.dorderio.app.utilities.parseFontStyle
import com.dorderio.app.utilities.parseFontWeight
import com.dorderio.core.util.getParentToolbarActivity
import com.dorderio.core.util.trimmedText
import org.jetbrains.anko.intentFor
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.withArgs
import com.dorderio.core.util.withKey
import com.dorderio.core.view.ProgressBar

class SetupPlaceholdersFonts : PlaceholderAssetSetup<BrandKitAsset>(
    *arrayOf(
        "font_primary" to com.dorderio.certificates.R.id.bPrimary,
        "font_secondary" to com.dorderio.certificates.R.id.bSecondary,
        "font_tertiary" to com.dorderio.certificates.R.id.bTertiary,
        "font_quaternary" to com.dorderio.certificates.R.id.bQuaternary
    )
) {
    /**
     * Views keyed by resource id; emptied in onDestroyView so views from a destroyed layout are
     * never handed back.
     */
    private val viewCache = LinkedHashMap<Int, View>()
    override fun getDialogScreen() = DialogScreen.SETUP_PLACEHOLDERS_FONTS

    init {
        // Reads the current micro app without using the result
        microApp?.ordinal
    }

    /**
     * A slot's stored value is the font's family name, so two weights of one family give the same
     * value.
     */
    override fun getAssetValue(asset: BrandKitAsset) = (asset as BrandKitFont).family

    fun onEventMainThread(event: Event) {
        // Captured before any asynchronous add, so the callback stores the font under the slot
        // being edited when the event arrived.
        val key = editedKey

        when (event.command) {
            "cmdFontSelected" -> {
                when (val font = event.`object`) {
                    is FontVariant -> {
                        val selectedFamily = font.fontFamily.family
                        // The variant's style string is turned into the numeric weight that brand
                        // kit font sources are compared against.
                        val selectedWeight = font.style.parseFontWeight(false)

                        // A font counts as present only if both the family matches and one of its
                        // sources has the same weight; the same family in another weight is added
                        // again.
                        val alreadyAdded = getBrandKitFonts(brandKitContext)?.firstOrNull { f ->
                            f.family == selectedFamily && f.sources.any { it.weight == selectedWeight }
                        }

                        if (alreadyAdded != null) {
                            updateOrAddAsset(alreadyAdded, key)
                        } else {
                            progressView?.setVisibilityAnimated(View.VISIBLE)

                            // Expects the chosen style to have an entry in the family's styles
                            // map, since the `!!` throws otherwise.
                            Fonts.addFontUrlToBrandKit(activity ?: return, brandKitContext, font.fontFamily.styles[font.style]!!, selectedFamily, selectedWeight) { f ->
                                progressView?.setVisibilityAnimated(View.GONE)

                                // A null result means the font was not added; the progress view is
                                // hidden and the slot keeps its old value.
                                if (f != null)
                                    updateOrAddAsset(f, key)
                            }
                        }
                    }
                    is WebFont -> {
                        val selectedFamily = font.family
                        // The first listed variant serves as the weight and the first file as the
                        // source, so empty variants or files throw.
                        val selectedWeight = font.variants.first()

                        val alreadyAdded = getBrandKitFonts(brandKitContext)?.firstOrNull { f ->
                            f.family == selectedFamily && f.sources.any { it.weight == selectedWeight }
                        }

                        if (alreadyAdded != null) updateOrAddAsset(alreadyAdded, key) else {
                            Fonts.addFontUrlToBrandKit(activity ?: return, brandKitContext, font.files.values.first(), selectedFamily, selectedWeight) { f ->
                                if (f != null)
                                    updateOrAddAsset(f, key)
                            }
                        }
                    }
                }
            }
            "cmdFileUploadProgress" -> {
                // With `as?` any other payload type gives progress 0 and a determinate bar.
                val notification = event.`object` as? UploadNotification
                (getCachedView(ViewIds.flProgress) as FrameLayout?)?.visibility = View.VISIBLE
                (getCachedView(ViewIds.progressBarUpload) as ProgressBar?)?.progress = notification?.progress ?: 0
                (getCachedView(ViewIds.progressBarUpload) as ProgressBar?)?.isIndeterminate = notification?.isIndeterminate == true
            }
            "cmdFileUploadFail" -> (getCachedView(ViewIds.flProgress) as FrameLayout?)?.visibility = View.GONE
            "cmdFileUploaded" -> {
                (getCachedView(ViewIds.flProgress) as FrameLayout?)?.visibility = View.GONE
                progressView?.setVisibilityAnimated(View.VISIBLE)

                // The description splits into family and style, and event.text goes where the
                // other branches pass a font file URL.
                val (family, style) = event.description!!.parseFontStyle()

                Fonts.addFontUrlToBrandKit(activity ?: return, brandKitContext, event.text!!, family, style, true) { f ->
                    progressView?.setVisibilityAnimated(View.GONE)

                    if (f != null)
                        // The slot key comes from the event Bundle's "text" entry, falling back to
                        // editedKey as it is when the callback runs.
                        updateOrAddAsset(f, (event.`object` as Bundle).getString("text", editedKey))
                }
            }
        }
    }

    override fun onPause() {
        // Runs before super.onPause so the activity's font requests are dropped while it is still
        // attached.
        Fonts.removeFontRequestThread(requireActivity())
        super.onPause()
    }

    /**
     * With either permission check passing, the picker gets the slot label from child 0, the
     * current family and the brand kit context ordinal; if child 0 is not a TextView nothing
     * opens. Otherwise the font sources dialog opens with the edited key.
     */
    override fun onAssetBound(holder: ViewGroup, key: String, item: BrandKitAsset?) {
        val group = holder
        val font = item as BrandKitFont?

        if (canUsePdfEditing() || isGuestLibraryAllowed()) {
            ((group.getChildAt(0) as? TextView)?.trimmedText())
            ?.let { text ->
                startActivity(activity?.intentFor<FontPickerActivity>(
                    "argShowAll" to true,
                    "argBrandKitContext" to brandKitContext.ordinal,
                    "item" to font?.family,
                    "text" to text
                ))
            }
        } else {
            group.getParentToolbarActivity()?.showDialogFragment(DialogScreen.FONT_SOURCES.create().apply {
                withArgs("argBrandKitContext" to brandKitContext.ordinal)
                withKey(editedKey)
            }, false)
        }
    }

    override fun bindPlaceholder(vItem: ViewGroup, key: String, item: BrandKitAsset?) {
        val group = vItem
        val font = (item as BrandKitFont?)?.let {
            brandKitContext.toFontFamilies(listOf(it)).firstOrNull()
        }

        val tvFont = group.getChildAt(2) as? TextView
        // Child 1 is the empty-slot marker, shown only when no font is bound.
        group.getChildAt(1).visibility = if (font == null) View.VISIBLE else View.GONE
        // The first style is appended unless it is "Regular": family "Lato" with first style
        // "Bold" shows "Lato Bold", with "Regular" just "Lato".
        tvFont?.text = font?.let { if (it.styles.keys.first() != "Regular") "${it.family} ${it.styles.keys.first()}" else it.family }

        if (font != null) {
            // The typeface arrives through a callback and is applied to the label once loaded.
            Fonts.loadDefaultFont(activity ?: return, app.model.FontFamily.fromBrandKit(font)) { typeface ->
                tvFont?.typeface = typeface
            }
        } else {
            // Resets the label to the default typeface so it does not keep one from an earlier
            // bind.
            tvFont?.setTypeface(null, Typeface.NORMAL)
        }
    }

    // Looks up a view of this fragment once and keeps it until the view is destroyed
    fun getCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        // A failed lookup is not stored, so a later call searches the view again.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}
