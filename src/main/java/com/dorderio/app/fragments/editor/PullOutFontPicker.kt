/*
 * Shows a pull-out panel whose pages are font pickers, with a text-size row (slider plus field)
 * above them. Editor events arriving on the main thread rewrite this fragment's arguments: a
 * silent update merges a new bundle and re-decides whether the size row shows, a font selection
 * stores family, style and upload flag, and a scale change refreshes the shown size. Size edits
 * travel back to the editor as "cmdTextSizeChanged" events. Every page receives a copy of these
 * arguments when it is added.
 */
package com.dorderio.app.fragments.editor

import com.dorderio.app.utilities.hideKeyboard
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import app.editor.PullOutPagerFragment
import app.model.FontVariant as FontStyle
import app.search.CallbackTextWatcher
import app.search.argTextSize
import app.search.requireArgs
import extensions.setFamilyArgument
import app.util.FragmentScreen
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.editor.initValuePicker
import com.dorderio.app.utilities.hasCompanyAccess
import com.dorderio.app.utilities.isFeatureAllowed
import com.dorderio.app.utilities.test.TestKey
import com.dorderio.app.utilities.test.elementPicker
import com.dorderio.app.utilities.test.fontPicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.ScreenFragment
import kotlinx.android.synthetic.main.fragment_pull_out_font_picker.*
import org.json.JSONObject
import kotlin.math.roundToInt

class PullOutFontPicker : PullOutPagerFragment() {
    override fun getLayoutId() = R.layout.fragment_pull_out_font_picker

    override val screen = Screen.PULL_OUT_FONT_PICKER

    /**
     * Watcher attached by the latest updateTextSize call, kept so it can be detached before the
     * next one is attached.
     */
    private var sizeTextWatcher: CallbackTextWatcher? = null

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)

        fontPicker.textField.textSize.set(etSize)
        tabLayout?.elevation = 0f
        setTabsElevated(false)
        updateSizeVisibility()
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdSilentUpdate" -> {
                // Keys in the payload overwrite existing ones, so argElementType and
                // argRestrictions are read fresh by updateSizeVisibility right after.
                requireArgs().putAll(event.payload as Bundle)
                updateSizeVisibility()
            }
            "cmdFontSelected" -> {
                event.payload.let {
                    if (it is FontStyle) {
                        // Takes the first two components of the font variant: its entry and its
                        // style name.
                        val (fontEntry, fontName) = it
                        setFamilyArgument(fontEntry.family)
                        arguments?.putString("argStyle", fontName)
                        // hasContext() on the entry is what marks the family as uploaded.
                        arguments?.putBoolean("argFamilyIsUploaded", fontEntry.hasContext())
                    }
                }
            }
            "cmdTextSizeScaleChanged" -> {
                // A payload that is not a Float is ignored; roundToInt turns 12.5 into 13 and 12.4
                // into 12.
                val textSize = event.payload as? Float
                if (textSize != null)
                    updateTextSize(textSize.roundToInt())
            }
        }
    }

    override fun onPause() {
        Fonts.removeFontRequestThread(requireActivity())
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        activity?.let {
            hideKeyboard(it, null)
        }
    }

    override fun loadPages() {
        // Pages are added in a fixed order (my assets, then workspace assets, then stock), and
        // addPageFragment relies on those indices.
        addPageWithIcon(Screen.FONT_PICKER, R.string.my_assets, testKey = elementPicker.button.brandKit.key)

        if (hasCompanyAccess()) {
            val companyAssets: TestKey = elementPicker.button.companyAssets
            addPageWithIcon(Screen.FONT_PICKER, R.string.workspace_assets, testKey = companyAssets.key)
            // The stock page needs both company access and this feature; without company access
            // only one page exists and the tab strip is hidden.
            if (isFeatureAllowed("function_use_dorderio_font", restrictions))
                addPageWithDefaults(Screen.FONT_PICKER, ThemeUtils.getString(R.string.stock), testKey = companyAssets.key)
        } else tabLayout?.visibility = View.GONE
    }

    /**
     * Decides whether the size row matters and, if so, loads the current size from arguments. A
     * text sticker always shows it. Any other element type needs "text_font_size" allowed in the
     * text section of argRestrictions, and the type must be missing (-1) or text. For example, -1
     * with the feature allowed shows the row, while another element type hides it even when
     * allowed.
     */
    fun updateSizeVisibility() {
        val elementTypeOrdinal = requireArgs().getInt("argElementType", -1)

        llSize?.run {
            val textSizeIsRelevant = if (elementTypeOrdinal != ElementType.textSticker.ordinal) {
                if (isFeatureAllowed("text_font_size", JSONObject(requireArgs().getString("argRestrictions")!!).optJSONObject(ElementType.text.key))) {
                    if (elementTypeOrdinal < 0 || ElementType.values()[elementTypeOrdinal] == ElementType.text) {
                        updateTextSize(argTextSize())
                        true
                    } else {
                        false
                    }
                } else {
                    false
                }
            } else {
                updateTextSize(argTextSize())
                true
            }

            // A hidden row is collapsed to 1 pixel with invisible children rather than removed
            // from the layout.
            layoutParams.height = if (textSizeIsRelevant) ViewGroup.LayoutParams.WRAP_CONTENT else 1
            children.forEach { it.visibility = if (textSizeIsRelevant) View.VISIBLE else View.INVISIBLE }
        }
    }

    /**
     * Rebuilds the slider and field pair around the given size. The old watcher is removed first
     * so edits fire only one listener; if sbSize is absent the stored watcher becomes null.
     */
    fun updateTextSize(textSize: Int) {
        sizeTextWatcher?.let { etSize?.removeTextChangedListener(it) }
        sizeTextWatcher = sbSize?.let {
            initValuePicker(
                it,
                etSize,
                8,
                ThemeUtils.getInteger(R.integer.text_size_max),
                999,
                textSize,
                true,
                fontPicker.slider.textSize.key
            ) { final, value ->
                // A final value (the slider let go) is recorded as an edit by the editor.
                Event("cmdTextSizeChanged", number = value.roundToInt(), enabled = final).post()
            }
        }
    }

    /**
     * Besides the base setup, every page gets a copy of all of this fragment's arguments. Only
     * pages 0 and 1 get a brand-kit context. It is company assets when the page index is past the
     * first index of the same screen. With font picker pages at 0, 1 and 2, page 0 is user assets,
     * page 1 is company assets, and page 2 gets none.
     */
    override fun addPageFragment(
        i: Int,
        item: FragmentScreen,
        pageFragment: ScreenFragment
    ) {
        super.addPageFragment(i, item, pageFragment)

        pageFragment.requireArgs().putAll(requireArgs())

        // A font picker page after the first one shows the company's assets
        if (i < 2) pageFragment.requireArgs().putInt("argBrandKitContext", (if (item == Screen.FONT_PICKER && i > indexOfPage(item)) BrandKitContext.EDITOR_COMPANY_ASSETS else BrandKitContext.EDITOR_USER_ASSETS).ordinal)
    }
}
