package com.dorderio.app.widget

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.GoogleFontsActivity
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogOptionsFragment
import com.dorderio.core.fragment.ToolbarItem
import com.dorderio.core.util.withArgs
import org.jetbrains.anko.intentFor

/**
 * Where a font for the brand kit comes from: one Google font picked now, or the list of Google
 * fonts to add to or remove from the brand kit. The brand kit context travels on to either.
 */
class FontSources : DialogOptionsFragment<FontSources.Source>() {

    enum class Source(private val titleId: Int, private val iconId: Int) : ToolbarItem {
        GOOGLE_FONT(R.string.add_google_font, R.drawable.ic_add_24dp),
        GOOGLE_FONTS(R.string.google_fonts, R.drawable.ic_tune_24dp);

        // ToolbarItem is a Java interface: its getters are overridden as functions.
        override fun getTitleRes(): Int = titleId
        override fun getIconRes(): Int = iconId
        override fun getTitle(): String? = null
        override fun getIcon(): Drawable? = null
        override fun getContentDescription(): String? = name
    }

    override val screenName get() = "Font Sources"

    override val dialogTitleRes get() = R.string.add_fonts

    private var brandKitContextIndex = 0

    override val cache: List<Source> get() = Source.values().toList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        brandKitContextIndex = arguments?.getInt("argBrandKitContext") ?: 0
    }

    override fun onItemClick(position: Int, v: View) {
        when (items[position]) {
            Source.GOOGLE_FONT -> toolbarActivity?.show(
                DialogScreen.GOOGLE_FONT_PICKER.create().apply {
                    withArgs("argBrandKitContext" to brandKitContextIndex, "key" to arguments?.getString("key"))
                }, false
            )
            Source.GOOGLE_FONTS -> activity?.let {
                startActivity(it.intentFor<GoogleFontsActivity>("argBrandKitContext" to brandKitContextIndex))
            }
        }

        dismiss()
    }
}
