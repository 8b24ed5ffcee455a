/*
 * Lists Google font families, filtered by a language subset and by search text, for one brand kit
 * context. Each row has a switch that adds the family to the brand kit or removes it through
 * Fonts, with the result handled by FontAddedCallback or FontRemovedCallback. Rows can also expand
 * to list every style with a preview. refreshFromNetwork first loads the Google font list, then
 * the brand kit fonts. It then works out, off the main thread, which families are fully in the
 * kit. Finally it re-applies the current search. The expanded set, the subset and the context are
 * shared by the activity, its holders and the callbacks.
 */
package com.dorderio.app.activity

import com.dorderio.app.fragments.library.BrandKitAssetType
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import app.model.WebFont
import app.resources.ViewIds
import resources.dpToPxInt
import app.util.ThemeUtils.formatString
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.getBrandKitFonts
import com.dorderio.app.utilities.Fonts
import com.dorderio.app.utilities.isNotLoggedIn
import com.dorderio.app.utilities.isPoweredUp
import com.dorderio.app.utilities.showUpgrade
import com.dorderio.app.utilities.test.googleFontPicker
import com.dorderio.certificates.R
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.doAsyncDefault
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.inflateView
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.view.TextInputEditText
import org.jetbrains.anko.uiThread

class GoogleFontsActivity : RecyclerActivity<WebFont>() {

    companion object {
        const val PLACEHOLDER_POSITION = 0
    }

    /**
     * Filled lazily by findCachedView; a view found once is reused for the activity's lifetime.
     */
    private val viewsById = LinkedHashMap<Int, View>()
    /**
     * Families whose style list is open; bind reads it, so the open state survives holder
     * recycling.
     */
    private val expandedFonts = LinkedHashSet<WebFont>()
    /**
     * Replaced in onCreate when the intent carries an ordinal; both callbacks read and update it.
     */
    var brandKitContext = BrandKitContext.default
    /**
     * "ALL" turns off subset filtering in cache and hides the subtitle; it is kept across
     * recreation through onSaveInstanceState.
     */
    private var fontSubset = "ALL"

    override fun getLayoutRes() = R.layout.activity_google_fonts
    override fun getMenuRes() = R.menu.language

    override fun getLayoutRes(viewType: Int) = R.layout.item_google_font_family

    /**
     * With a subset such as "greek", only families whose subsets list contains that exact string
     * are kept.
     */
    override val cache: List<WebFont> get() =
        if (fontSubset == "ALL")
            Fonts.googleFonts
        else
            Fonts.googleFonts.filter { it.subsets.contains(fontSubset) }

    /**
     * Passed as the refresh flag to loadAssets. It is true when no Google fonts are loaded, when
     * any family's availability is still unknown (null), or when the user is not logged in and no
     * brand kit fonts are known for the context.
     */
    override val needsRefresh get() = Fonts.googleFonts.isEmpty() ||
            Fonts.googleFonts.any { it.getAvailableFor(brandKitContext) == null } ||
            (isNotLoggedIn() && getBrandKitFonts(brandKitContext) == null)

    /**
     * An empty query restores the full list. Otherwise the match is a case-insensitive substring
     * of getVariantName over cache, so "sans" keeps any family whose name contains "Sans".
     */
    fun filterFonts(query: String) {
        if (query.isEmpty())
            reloadItems()
        else
            setItems(cache.filter { it.getVariantName().contains(query, true) })
    }

    /**
     * Only a holder that is on screen can be toggled; if none is found, expandedFonts stays
     * unchanged.
     */
    override fun onItemClick(position: Int, view: View) {
        val item = items[position]
        val vh = recyclerView.findViewHolderForAdapterPosition(toAdapterPosition(position)) as? ViewHolder
        vh?.setExpanded(item, !expandedFonts.contains(item))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A saved subset wins over the app-wide default language.
        fontSubset = savedInstanceState?.getString("FONT_SUBSET") ?: Fonts.CURRENT_FONT_LANGUAGE

        // The extra holds an ordinal of BrandKitContext; without it the default context is kept.
        if (intent.hasExtra("argBrandKitContext"))
            brandKitContext = BrandKitContext.values()[intent.getIntExtra("argBrandKitContext", -1)]

        setTitle(R.string.google_fonts)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val r = super.onCreateOptionsMenu(menu)
        menu.findItem(R.id.language)?.let {
            // Falls back to the raw subset code when Fonts has no name for it.
            it.title = formatString(R.string.font_language_s, Fonts.getLanguageName(fontSubset) ?: fontSubset)
            googleFontPicker.button.language.set(it)
        }
        setMarqueeSubtitle(if (fontSubset == "ALL") null else Fonts.getLanguageName(fontSubset) ?: fontSubset)
        return r
    }

    fun onEventMainThread(event: Event) {
        // The number must equal this activity's hashCode, so a selection made for another instance
        // is ignored. The search is emptied before reloading, so the new subset is shown
        // unfiltered.
        if (event.command == "cmdFontLanguageSelected" && event.number == hashCode()) {
            fontSubset = event.text ?: fontSubset
            (findCachedView(ViewIds.etSearch) as TextInputEditText?)?.setText(null)
            reloadItems()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            R.id.language -> {
                Fonts.showLanguagePicker(
                    this,
                    findCachedView(ViewIds.etSearch) as TextInputEditText,
                    true
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun onPause() {
        // Called before super.onPause so this activity is no longer registered for font requests
        // while paused.
        Fonts.removeFontRequestThread(this)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("FONT_SUBSET", fontSubset)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        googleFontPicker.textField.search.set(findCachedView(ViewIds.etSearch) as TextInputEditText?)
        // 4 dp padding on every side of the list.
        recyclerView.setPadding(4.dpToPxInt(), 4.dpToPxInt(), 4.dpToPxInt(), 4.dpToPxInt())

        with(findCachedView(ViewIds.etSearch) as TextInputEditText) {
            // Every text change re-filters the list, so typing narrows the results at once.
            addAfterTextChangedListener { query ->
                filterFonts(query.toString())
            }
            clearFocusOnImeAction(null)
        }
    }

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        /**
         * True while code sets the switch itself, so onEnabledChanged ignores that change.
         */
        var binding = false
        val progressBar = itemView.findViewById<View>(R.id.progressBar)
        val tvFontFamily = itemView.findViewById<TextView>(R.id.tvFontFamily)
        val llStyles = itemView.findViewById<ViewGroup>(R.id.llStyles)
        val sEnabled = itemView.findViewById<CompoundButton>(R.id.sEnabled)

        init {
            sEnabled.setOnCheckedChangeListener { buttonView, isChecked -> onEnabledChanged(buttonView, isChecked) }
        }

        /** The switch of a family: adds it to the brand kit (Pro users only) or removes it. */
        fun onEnabledChanged(buttonView: CompoundButton, isChecked: Boolean) {
                if (binding) return

                // Adding a font needs a powered-up user; removing does not
                if (isChecked && !isPoweredUp) {
                    // The switch is turned back off with binding set, so this listener is not
                    // entered again, and the flag is cleared afterwards.
                    binding = true
                    buttonView.isChecked = false
                    binding = false
                    showUpgrade("Add Google font")
                    return
                }

                // A holder with no adapter position requests nothing.
                val position = recyclerPosition ?: return

                // The spinner stays until a callback runs, and both callbacks end with clearItems.
                setLoading(true)

                val item = items[position]

                if (isChecked)
                    Fonts.addFont(this@GoogleFontsActivity, item, FontAddedCallback(this@GoogleFontsActivity, this, buttonView))
                else {
                    val fonts = getBrandKitFonts(brandKitContext)
                    // The brand kit entry is matched to the family by family name; the list and
                    // the entry are handed to FontRemovedCallback, which removes the entry from
                    // that list on success.
                    val font = fonts?.firstOrNull { it.family == item.family }

                    if (fonts != null && font != null) {
                        Fonts.removeFont(
                            this@GoogleFontsActivity,
                            font,
                            FontRemovedCallback(item, this@GoogleFontsActivity, fonts, font, this, buttonView)
                        )
                    } else
                        setLoading(false)
                }
        }

        /**
         * The style rows are removed and built again on each call, so calling it again while open
         * adds no duplicate rows.
         */
        fun setExpanded(item: WebFont, expanded: Boolean) {
            if (expanded)
                expandedFonts += item
            else
                expandedFonts -= item

            llStyles.removeAllViews()

            if (expanded) {
                recyclerPosition?.let { i ->
                    items[i].let { parentFont ->
                        parentFont.variants.mapNotNull { parentFont.createVariant(it, false) }.forEach { font ->
                            llStyles.inflateView(R.layout.font_style, false).run {
                                val pb = findViewById<View>(R.id.progressBar)
                                val t = findViewById<TextView>(R.id.tvFontFamily)

                                t.text = font.family

                                findViewById<TextView>(R.id.tvStyle).text = font.getVariantName()

                                Fonts.loadDefaultFont(this@GoogleFontsActivity, font) {
                                    // The typeface arrives later; it is applied only if this
                                    // holder still shows position i, so a recycled holder does not
                                    // get another family's preview.
                                    if (recyclerPosition == i) {
                                        pb.visibility = View.INVISIBLE
                                        t.typeface = it
                                    }
                                }

                                llStyles.addView(this)
                            }
                        }
                    }
                }
            }
        }

        override fun bind(position: Int, item: WebFont) {
            googleFontPicker.button.expand.set(itemView, item.getVariantName())
            googleFontPicker.button.use.set(sEnabled, item.getVariantName())

            binding = true
            // Known availability wins. Otherwise the switch is on only if every variant of the
            // family is among the brand kit font's sources. For example, variants regular, italic
            // and 700 against sources regular and 700 leave italic, so the switch is off. With no
            // matching brand kit font it is off.
            sEnabled.isChecked =
                item.getAvailableFor(brandKitContext)
                    ?: getBrandKitFonts(brandKitContext)?.firstOrNull { it.family == item.family }?.let { brandKitFont ->
                        item.variants.minus(brandKitFont.sources.map { it.variant }).isEmpty()
                    }
                    ?: false
            binding = false

            tvFontFamily.text = item.getVariantName()
            // Clearing the typeface and showing the spinner keep a recycled holder from showing
            // the previous family's preview while the new one loads.
            tvFontFamily.typeface = null
            progressBar.visibility = View.VISIBLE
            Fonts.loadDefaultFont(this@GoogleFontsActivity, item) {
                if (recyclerPosition == position) {
                    progressBar.visibility = View.INVISIBLE
                    tvFontFamily.typeface = it
                }
            }

            // Restores this family's open or closed state from expandedFonts.
            setExpanded(item, item in expandedFonts)
        }
    }

    override fun createViewHolder(viewType: Int, view: View) = ViewHolder(view)

    override fun refreshFromNetwork() {
        // The Google fonts come first, when none are loaded yet
        if (Fonts.googleFonts.isEmpty())
            // The method calls itself again after a successful fetch, so the brand kit step only
            // runs once Google fonts exist; a failed fetch clears the list.
            return Fonts.fetchGoogle(this) { if (it) refreshFromNetwork() else clearItems() }

        brandKitContext.loadAssets(BrandKitAssetType.FONT, this, refresh = needsRefresh) { itemsFetched ->
            if (itemsFetched) {
                // Only families with unknown availability are checked. A family becomes true when
                // its brand kit font's sources contain all its variants, false when some are
                // missing, and stays null when the kit has no font of that family.
                val reclassify = Fonts.googleFonts.filter { it.getAvailableFor(brandKitContext) == null }
                // The context is captured so the background pass uses the context that was loaded,
                // even if the field changes meanwhile.
                val context = brandKitContext
                if (reclassify.isNotEmpty()) {
                    doAsyncDefault {
                        reclassify.forEach { gf ->
                            gf.setAvailableFor(context, getBrandKitFonts(context)?.firstOrNull { it.family == gf.family }?.run {
                                sources.map { it.variant }.containsAll(gf.variants)
                            })
                        }

                        uiThread {
                            // The list is cleared and then re-filtered with the current trimmed
                            // search text, so the user's query survives the refresh.
                            it.clearItems()
                            it.filterFonts((it.findCachedView(ViewIds.etSearch) as TextInputEditText).trimmedText())
                        }
                    }
                } else {
                    clearItems()
                    filterFonts((findCachedView(ViewIds.etSearch) as TextInputEditText).trimmedText())
                }
            } else
                clearItems()
        }
    }

    /**
     * When no view has the id, the return leaves the function before getOrPut stores anything, so
     * a missing id is looked up again on the next call.
     */
    fun findCachedView(id: Int): View? =
        viewsById.getOrPut(id) { findViewById<View>(id) ?: return null }
}
