package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.model.WebFont
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.Fonts
import com.dorderio.certificates.R
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.onTextChanged
import com.dorderio.core.util.trimmedText
import kotlinx.android.synthetic.main.fragment_google_font_picker.*

/**
 * Picks one Google font: the families match the search text, and a family with several styles
 * lists its styles next. The chosen style goes out as cmdFontSelected with the brand kit context.
 */
class GoogleFontPicker : RecyclerFragment<WebFont>() {
    companion object {
        const val NO_FLAGS = 0
    }

    /** The styles of the family being looked at; empty while the families are listed. */
    val familyVariants = ArrayList<WebFont>()

    private var brandKitContext = BrandKitContext.USER_ASSETS

    override val screenName get() = "Google Font Picker"

    override val layoutRes get() = R.layout.fragment_google_font_picker

    override fun getLayoutRes(viewType: Int) = R.layout.item_google_font_family

    override val cache: List<WebFont> get() = familyVariants.ifEmpty { Fonts.getGoogleFonts() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getInt("argBrandKitContext", -1)?.takeIf { it >= 0 }?.let {
            brandKitContext = BrandKitContext.values()[it]
        }
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        etSearch?.onTextChanged { s: CharSequence -> search(s.toString().trim()) }
        view?.findViewById<View>(R.id.bLanguage)?.setOnClickListener(com.dorderio.app.activity.ActivityClickListener(this, 27))
        view?.findViewById<View>(R.id.bBack)?.setOnClickListener(com.dorderio.app.fragments.tour.SwitchClickListener(this, 5))
        view?.findViewById<View>(R.id.bClose)?.setOnClickListener(app.billing2.ClickDispatcher(this, 3))

        if (Fonts.getGoogleFonts().isEmpty())
            Fonts.fetchGoogle(activity) { success -> if (success) search(etSearch?.trimmedText() ?: "") }
    }

    /** The families (or the styles of the open family) whose name holds [query]. */
    fun search(query: String) {
        val all = cache
        setItems(if (query.isEmpty()) all else all.filter { it.getVariantName().contains(query, true) })
    }

    inner class FontViewHolder(v: View) : BaseRecyclerViewHolder(v, 0) {
        private val name: TextView = v.findViewById(R.id.tvFontFamily)
        private val progress: ProgressBar? = v.findViewById(R.id.progressBar)

        override fun bind(position: Int, item: WebFont) {
            name.text = item.getVariantName()
            name.typeface = null
            progress?.visibility = View.VISIBLE

            activity?.let { activity ->
                Fonts.loadTypeface(activity, item, item.getDefaultStyle()) { typeface ->
                    if (recyclerPosition == position) {
                        progress?.visibility = View.INVISIBLE
                        name.typeface = typeface
                    }
                }
            }
        }
    }

    override fun createViewHolder(viewType: Int, v: View) = FontViewHolder(v)

    override fun onItemClick(position: Int, v: View) {
        val font = items.getOrNull(position) ?: return

        if (familyVariants.isEmpty() && font.variants.size > 1) {
            familyVariants += font.variants.mapNotNull { font.createVariant(it, true) }
            search("")
            return
        }

        Event("cmdFontSelected", payload = font, extra = brandKitContext).post(0L)
        dismiss()
    }
}
