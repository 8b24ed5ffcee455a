/*
 * Builds the color choices for the editor's pull-out picker and reacts to taps on them. `cache`
 * assembles the list from up to nine sources: option strings, recent colors, colors used in the
 * design, colors extracted from images, user and company brand kit sections and palettes, and
 * default colors. When the app bar is near its expanded offset, the list is a short horizontal
 * row; otherwise it is a sectioned grid. `refreshFromNetwork` starts the design-color request and
 * the brand kit loads. Each completion sets a flag, and `refreshIfReady` redraws once all six are
 * set. A tap posts `cmdColorSelected`, opens a palette popup, or launches `ColorPickerActivity`,
 * whose result triggers a refresh.
 */
package com.dorderio.app.fragments.editor

import helpers.hexColor
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.getBrandKitPalettes
import com.dorderio.app.model.getBrandKitSections
import com.dorderio.app.utilities.addRecentColor
import com.dorderio.app.utilities.getRecentColors
import com.dorderio.app.utilities.isCompanyAssetsEnabled
import com.dorderio.app.utilities.isFeatureEnabled
import com.dorderio.app.utilities.isLibraryUnlocked
import com.dorderio.app.utilities.tintIcon
import com.dorderio.app.utilities.test.colorPicker
import com.dorderio.app.utilities.test.resetTestKey
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.enumName
import com.dorderio.core.util.showTooltip
import com.dorderio.core.util.toDisplayName
import com.dorderio.core.util.toLowerUs
import com.google.android.material.appbar.AppBarLayout
import app.editor.PaginatedScrollLockFragment
import app.editor.BrandKitMenuItemClickListener as PaletteMenuItemClick
import helpers.createIntent
import extensions.setImageResourceSafe
import kotlinx.android.synthetic.main.fragment_pull_out_color_picker.*
import app.menu.TintedPopupMenu
import org.json.JSONObject
import app.search.FragmentUtils
import app.search.ResourceToastListener
import ui.setImageTint
import app.util.ThemeUtils
import ui.dpPx
import util.getDrawable
import resources.getString
import kotlin.math.abs

class PullOutColorPicker : PaginatedScrollLockFragment<PullOutColorPicker.AvailableColor>() {
    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Cache key checked with `isCacheOutdated` to decide whether company colors and palettes
         * count as loaded and whether the page is still loading.
         */
        val companyColorsKey
            get() = "${Screen.BRAND_KIT_COLORS.getName().toDisplayName()}_company_$DEFAULT_INDEX"

        val userColorsKey
            get() = "${Screen.BRAND_KIT_COLORS.getName().toDisplayName()}_user_$DEFAULT_INDEX"
    }

    /**
     * One row of the picker: a color circle, a button, or a section header (`section` = true,
     * color 0) carrying the header title and, for brand kit headers, the palette it opens.
     */
    class AvailableColor(
        @ColorInt val color: Int,
        val type: ColorsType,
        val name: String? = null,
        val palette: BrandKitPalette? = null,
        val section: Boolean = false
    ) {
        /**
         * Equality and hash use only the color, so every `it !in list` check in `cache` drops any
         * entry whose color is already present, whatever its type. Headers, NONE and CUSTOM rows
         * all use color 0 and therefore compare equal to one another.
         */
        override fun equals(other: Any?) = other is AvailableColor && color == other.color
        override fun hashCode() = color

        override fun toString() = "AvailableColor(color=$color, type=$type, name=$name, palette=$palette, section=$section)"
    }

    override val screen = Screen.PULL_OUT_COLOR_PICKER

    /**
     * Element index read from the "item" argument and passed back to `ColorPickerActivity` as
     * "item".
     */
    var itemIndex = DEFAULT_INDEX

    val userContext = BrandKitContext.EDITOR_USER_ASSETS

    /**
     * Null when company assets are disabled; every company branch in this class is skipped in that
     * case.
     */
    val companyContext = if (isCompanyAssetsEnabled) BrandKitContext.EDITOR_COMPANY_ASSETS else null

    /**
     * When set from "argOptions", the list shows only these parsed colors, and the CUSTOM button
     * is not added.
     */
    var options: Array<String>? = null

    /**
     * Null until a `cmdShowColors` event arrives, or set to empty in options mode; it is one of
     * the readiness conditions in `refreshIfReady`.
     */
    var usedColors: List<Int>? = null

    /**
     * Last app bar offset seen, either from `onOffsetChanged` or copied from the toolbar activity
     * in `refreshAdapter`; `isCollapsed` reads it.
     */
    var verticalOffset = 0

    var extractedColors: List<Int>? = null

    /**
     * The four loaded flags are set in `refreshFromNetwork` and by the `loadAssets` callbacks;
     * `refreshIfReady` waits for all of them.
     */
    var userAssetsLoaded = false

    var companyAssetsLoaded = false

    var userPalettesLoaded = false
    var companyPalettesLoaded = false

    var noColorOption = false

    /**
     * 0 means not yet computed; `isCollapsed` fills it in on first use.
     */
    var compactThreshold = 0

    /**
     * Header row for a grid section. Its more button opens the color picker in "more options" mode
     * for the section's palette.
     */
    inner class SectionViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val title: TextView = v.findViewById(R.id.tvName)
        val moreButton: View = v.findViewById(R.id.bMore)

        init {
            v.background = ThemeUtils.getSelectableItemBackground(v.context)
            setOnItemClickListener(moreButton) { i ->
                openColorPicker(items[i])
            }
            moreButton.setOnLongClickListener(ResourceToastListener(R.string.more_options, moreButton))
        }

        override fun bind(position: Int, element: AvailableColor) {
            colorPicker.button.moreOptions.set(moreButton, element.type.name)
            title.text = element.name

            // The more button is shown for recent and user sections, for company sections only
            // when the "assets_manage" feature is enabled, and is hidden for every other type.
            moreButton.visibility = when (element.type) {
                ColorsType.RECENT, ColorsType.USER_ASSETS -> View.VISIBLE
                ColorsType.COMPANY_ASSETS -> if (isFeatureEnabled("assets_manage")) View.VISIBLE else View.GONE
                else -> View.GONE
            }
        }
    }

    /**
     * Holds both the NONE and CUSTOM rows (view types 2 and 3). It sets the colorPicker button key
     * for the row's type, and resets it for any other type because the holder can be rebound.
     */
    inner class ButtonViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        override fun bind(position: Int, element: AvailableColor) {
            when (element.type) {
                ColorsType.NONE -> colorPicker.button.noColor.set(itemView)
                ColorsType.CUSTOM -> colorPicker.button.colorWheel.set(itemView)
                ColorsType.USER_ASSETS -> colorPicker.button.addToBrandKit.set(itemView)
                ColorsType.COMPANY_ASSETS -> colorPicker.button.addToCompanyAssets.set(itemView)
                else -> itemView.resetTestKey()
            }
        }
    }

    open inner class CircleViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val circle: CardView = v.findViewById(R.id.cvCircle)

        override fun bind(position: Int, element: AvailableColor) {
            circle.setCardBackgroundColor(element.color)
        }
    }

    /**
     * Circle for a palette with more than one color in the collapsed row; tapping it opens the
     * palette popup in `onItemClick`.
     */
    inner class PaletteViewHolder(v: View) : CircleViewHolder(v) {
        val paletteIcon: ImageView = v.findViewById(R.id.ivPalette)

        override fun bind(position: Int, element: AvailableColor) {
            super.bind(position, element)

            // Rebuilds the color from its RGB channels only, so alpha does not affect the
            // luminance comparison below.
            val darkThemeCheck = Color.rgb(Color.red(element.color), Color.green(element.color), Color.blue(element.color))

            paletteIcon.setImageResourceSafe(R.drawable.ic_palette_24dp)
            // Dark icon on colors that are close to white, light icon otherwise
            paletteIcon.setImageTint(
                if (abs(ThemeUtils.getLuminance(darkThemeCheck) - ThemeUtils.getLuminance(Color.WHITE)) < 0.1)
                    Color.BLACK
                else
                    Color.WHITE
            )
        }
    }

    /**
     * Rebuilt on every read. The final steps put NONE at index 0 when `noColorOption` is set, and
     * CUSTOM right after it (index 1) or at index 0, except in options mode. For example, with
     * `noColorOption` true and no options, the list starts [NONE, CUSTOM, ...].
     */
    override val cache: List<AvailableColor> get() {
        val options = options
        val list: ArrayList<AvailableColor>

        if (options != null) {
            // Options that `parseColor` cannot read are dropped rather than shown.
            list = options.mapNotNullTo(ArrayList()) { option ->
                ThemeUtils.parseColor(2, option)?.let { AvailableColor(it, ColorsType.OPTIONS) }
            }
        } else if (isCollapsed) {
            // Single horizontal row
            list = ArrayList()

            val userPalettes = getBrandKitPalettes(userContext)?.filterTo(ArrayList()) { it.colors.isNotEmpty() } ?: ArrayList()
            val companyPalettes = companyContext?.let { getBrandKitPalettes(it) }?.filterTo(ArrayList()) { it.colors.isNotEmpty() }

            // Puts the context's own palette from `createPalette` ahead of the stored palettes, so
            // it is listed first for each source.
            if (userPalettes.isNotEmpty() || companyPalettes?.isEmpty() != true) {
                userContext.createPalette()?.let { userPalettes.add(0, it) }
                companyContext?.createPalette()?.let { companyPalettes?.add(0, it) }
            }

            val recentColors = getRecentColors()
            for (color in recentColors)
                list.add(AvailableColor(color, ColorsType.RECENT))

            // Each palette with colors becomes one circle showing its first color. It is labeled
            // with the palette name when it has several colors, or with the color's own name when
            // it has one.
            if (userPalettes.isNotEmpty()) {
                for (palette in userPalettes.filter { it.colors.isNotEmpty() }) {
                    list.add(
                        AvailableColor(
                            palette.colors.first().color,
                            ColorsType.USER_ASSETS,
                            if (palette.colors.size > 1) palette.name else palette.colors.first().name,
                            palette
                        )
                    )
                }
            }

            if (!companyPalettes.isNullOrEmpty()) {
                for (palette in companyPalettes.filter { it.colors.isNotEmpty() }) {
                    list.add(
                        AvailableColor(
                            palette.colors.first().color,
                            ColorsType.COMPANY_ASSETS,
                            if (palette.colors.size > 1) palette.name else palette.colors.first().name,
                            palette
                        )
                    )
                }
            }

            recentColors.asSequence().map { AvailableColor(it, ColorsType.RECENT) }.filterTo(list) { it !in list }
            // The list is trimmed to a limit of 7 after the palettes and recent colors have been
            // merged.
            if (list.size > 7) list.subList(7, list.size).clear()

            // Section colors only fill the row when there are no palettes. The limit is 5 when
            // both user and company sections exist, and 10 otherwise.
            if (userPalettes.isEmpty() && companyPalettes.isNullOrEmpty()) {
                val limit = if (!getBrandKitSections(userContext).isNullOrEmpty()
                    && companyContext != null && !getBrandKitSections(companyContext).isNullOrEmpty()
                ) 5 else 10

                if (!getBrandKitSections(userContext).isNullOrEmpty()) {
                    getBrandKitSections(userContext)!!.asSequence().map { AvailableColor(it.color, ColorsType.USER_ASSETS) }
                        .filterTo(list) { it !in list }
                    if (list.size > limit) list.subList(limit, list.size).clear()
                }

                if (companyContext != null && !getBrandKitSections(companyContext).isNullOrEmpty()) {
                    getBrandKitSections(companyContext)!!.asSequence().map { AvailableColor(it.color, ColorsType.COMPANY_ASSETS) }
                        .filterTo(list) { it !in list }
                    if (list.size > limit) list.subList(limit, list.size).clear()
                }
            }

            // Design colors are appended without a limit here; the later 7-item trim bounds them.
            usedColors?.asSequence()?.map { AvailableColor(it, ColorsType.DESIGN) }?.filterTo(list) { it !in list }

            if (userPalettes.isEmpty() && companyPalettes.isNullOrEmpty()) {
                if (!getBrandKitSections(userContext).isNullOrEmpty()) {
                    getBrandKitSections(userContext)!!.asSequence().map { AvailableColor(it.color, ColorsType.USER_ASSETS) }
                        .filterTo(list) { it !in list }
                }

                if (companyContext != null && !getBrandKitSections(companyContext).isNullOrEmpty()) {
                    getBrandKitSections(companyContext)!!.asSequence().map { AvailableColor(it.color, ColorsType.COMPANY_ASSETS) }
                        .filterTo(list) { it !in list }
                }
            }

            recentColors.asSequence().map { AvailableColor(it, ColorsType.RECENT) }.filterTo(list) { it !in list }
            // The list is trimmed to a limit of 7 after the second pass of recent colors.
            if (list.size > 7) list.subList(7, list.size).clear()

            // Extracted and default colors come after the final trim, so the row always ends with
            // every default color that is not already present.
            extractedColors?.asSequence()?.map { AvailableColor(it, ColorsType.EXTRACTED) }?.filterTo(list) { it !in list }

            ColorsType.defaultColors.asSequence().map { AvailableColor(it, ColorsType.DEFAULT) }.filterTo(list) { it !in list }
        } else {
            // Full grid with a section header per source
            list = ArrayList()

            val recentColors = getRecentColors()
            if (recentColors.isNotEmpty())
                // Each source gets a full-width header row (see `isFullSpanItem`) only when it has
                // colors; the "more" header for the defaults is always added.
                list.add(AvailableColor(0, ColorsType.RECENT, R.string.recently_used.getString(), section = true))
            for (color in recentColors)
                list.add(AvailableColor(color, ColorsType.RECENT))

            if (!usedColors.isNullOrEmpty())
                list.add(AvailableColor(0, ColorsType.DESIGN, R.string.used_in_design.getString(), section = true))
            usedColors?.forEach { list.add(AvailableColor(it, ColorsType.DESIGN)) }

            // The brand kit section colors are listed under the context's own palette header and
            // keep a reference to that palette, so the header's more button opens it.
            val userColorsPalette = userContext.createPalette()
            if (userColorsPalette != null)
                list.add(AvailableColor(0, ColorsType.USER_ASSETS, userColorsPalette.name, userColorsPalette, true))
            getBrandKitSections(userContext)?.forEach {
                list.add(AvailableColor(it.color, ColorsType.USER_ASSETS, it.name, userColorsPalette))
            }
            getBrandKitPalettes(userContext)?.forEach { palette ->
                val colors = ArrayList<AvailableColor>()
                // A palette header is added only when the palette has colors, so empty palettes
                // leave no trace in the grid.
                if (palette.colors.isNotEmpty())
                    list.add(AvailableColor(0, ColorsType.USER_ASSETS, palette.name, palette, true))
                for (brandKitColor in palette.colors)
                    colors.add(AvailableColor(brandKitColor.color, ColorsType.USER_ASSETS, brandKitColor.name, palette))
                list.addAll(colors)
            }

            val companyColorsPalette = companyContext?.createPalette()
            if (companyColorsPalette != null)
                list.add(AvailableColor(0, ColorsType.COMPANY_ASSETS, companyColorsPalette.name, companyColorsPalette, true))
            companyContext?.let { getBrandKitSections(it) }?.forEach {
                list.add(AvailableColor(it.color, ColorsType.COMPANY_ASSETS, it.name, companyColorsPalette))
            }
            companyContext?.let { getBrandKitPalettes(it) }?.forEach { palette ->
                val colors = ArrayList<AvailableColor>()
                if (palette.colors.isNotEmpty())
                    list.add(AvailableColor(0, ColorsType.COMPANY_ASSETS, palette.name, palette, true))
                for (brandKitColor in palette.colors)
                    colors.add(AvailableColor(brandKitColor.color, ColorsType.COMPANY_ASSETS, brandKitColor.name, palette))
                list.addAll(colors)
            }

            if (!extractedColors.isNullOrEmpty())
                list.add(AvailableColor(0, ColorsType.EXTRACTED, R.string.used_in_images.getString(), section = true))
            extractedColors?.forEach { list.add(AvailableColor(it, ColorsType.EXTRACTED)) }

            list.add(AvailableColor(0, ColorsType.DEFAULT, R.string.more.getString(), section = true))
            for (color in ColorsType.defaultColors)
                list.add(AvailableColor(color, ColorsType.DEFAULT))
        }

        // Inserted last so the buttons stay at the front whatever was built above.
        if (noColorOption)
            list.add(0, AvailableColor(0, ColorsType.NONE))

        if (options == null)
            list.add(if (noColorOption) 1 else 0, AvailableColor(0, ColorsType.CUSTOM))

        return list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        readArguments()
    }

    fun readArguments() {
        val args = FragmentUtils.getArgs(this)

        itemIndex = args.getInt("item")

        // Element type is stored as an ordinal; a missing key reads as 0.
        val type = ElementType.values()[args.getInt("argElementType")]

        // Backgrounds restricted to no image must always have a color
        noColorOption = type != ElementType.textSticker && (!isCompanyAssetsEnabled || type != ElementType.background
                || args.containsKey("argRestrictions") && JSONObject(args.getString("argRestrictions")!!)
            .optJSONObject(ElementType.background.enumName)
            ?.let { it.optJSONObject("basic")?.optBoolean("image") != false } == true)

        options = args.getStringArray("argOptions")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 9103 is the request code used in `openColorPicker`; the result is also forwarded to the
        // toolbar activity.
        if (requestCode == 9103) {
            refreshItems()
            (FragmentUtils.getToolbarActivity(this))?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        super.onOffsetChanged(appBarLayout, verticalOffset)

        // Reads the mode before storing the new offset so a refresh happens only when the row and
        // grid modes swap, not on every scroll pixel.
        val previousVisible = isCollapsed
        this.verticalOffset = verticalOffset

        if (FragmentUtils.isAttached(this)) {
            val currentVisible = isCollapsed

            if (currentVisible != previousVisible) {
                setProgressVisible(false)
                refreshItems()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isOfflineMode())
            refreshItems()
    }

    /**
     * True while the offset is at or above the threshold. For example, with a threshold of -48 px,
     * an offset of -40 gives the single row and -60 gives the grid.
     */
    val isCollapsed: Boolean
        get() {
            if (compactThreshold == 0)
                compactThreshold = -16.dpPx
            return verticalOffset >= compactThreshold
        }

    /**
     * The grid fits as many circles as the width allows. For example, a width of 1080 with 72 px
     * of padding, portrait, 8 px margins and a 40 px diameter gives (1080 - 72) / (16 + 40) = 18
     * columns. The collapsed row uses 1.
     */
    override val spanCount
        get() = if (isCollapsed) 1 else ((screenSize.x - 24.dpPx
                - if (isLandscape()) ThemeUtils.getDimensionPixels(R.dimen.editor_bar_size) * 2 else 0)
                / (ThemeUtils.getDimensionPixels(R.dimen.color_circle_margin) * 2 + ThemeUtils.getDimensionPixels(R.dimen.color_circle_diameter)))

    override fun refreshAdapter() {
        super.refreshAdapter()

        // Takes the toolbar activity's current offset before deciding the mode, since
        // `onOffsetChanged` may not have fired yet.
        FragmentUtils.getToolbarActivity(this)?.let {
            this.verticalOffset = it.verticalOffset
        }

        val collapsed = isCollapsed

        swipeRefreshLayout?.isEnabled = !collapsed

        // The cast relies on the layout manager being a `LinearLayoutManager` or a subclass such
        // as `GridLayoutManager`.
        if (collapsed)
            (layoutManager as LinearLayoutManager).orientation = LinearLayoutManager.HORIZONTAL
    }

    override fun setLoading(loading: Boolean) {
        super.setLoading(loading)
        showProgress(if (loading) View.VISIBLE else View.GONE)
    }

    /**
     * Called after each asynchronous source completes; only the last one to finish causes the
     * refresh and reload.
     */
    fun refreshIfReady() {
        if (usedColors != null && extractedColors != null && userAssetsLoaded && userPalettesLoaded && companyAssetsLoaded && companyPalettesLoaded) {
            refreshItems()
            reloadItems()
        }
    }

    override fun getLayoutId() = R.layout.fragment_pull_out_color_picker

    /**
     * Layout per view type; must stay in step with `getItemViewType` and `createViewHolder` (1
     * section, 2 none, 3 custom, 4 palette, other circle).
     */
    override fun getLayoutRes(viewType: Int) = when (viewType) {
        1 -> R.layout.item_color_section
        2 -> R.layout.item_color_none
        3 -> R.layout.item_color_custom
        4 -> R.layout.item_color_palette
        else -> R.layout.item_color
    }

    override val isSwipeRefreshEnabled get() = true

    override val isPaginationEnabled get() = false
    override val hasRefreshButton get() = true

    override fun getElevationView(): View? = vShadow

    /**
     * Section rows open the picker in "more options" mode, with the no-color choice disabled and
     * the custom picker hidden. Other rows allow no-color only when `noColorOption` is set.
     */
    fun openColorPicker(a: AvailableColor) {
        val section = a.section
        val args = arrayOf<Pair<String, Any?>>(
            "item" to itemIndex,
            "index" to a.type.ordinal,
            "text" to if (section) R.string.more_options.getString() else null,
            "argDisableNoColorOption" to (!noColorOption || section),
            "argShowCustomColorPicker" to !section,
            "argPalette" to a.palette?.toJsonWithId()?.toString()
        )
        activity?.let { createIntent(it, ColorPickerActivity::class.java, *args) }?.apply {
            // Company rows fall back to `EDITOR_COMPANY_ASSETS` when company assets are disabled;
            // every other type uses the user context.
            val c = if (a.type == ColorsType.COMPANY_ASSETS)
                companyContext ?: BrandKitContext.EDITOR_COMPANY_ASSETS
            else
                userContext
            putExtra("argBrandKitContext", c.ordinal)
            // Sends the design colors followed by the extracted colors, or null when design colors
            // have not arrived yet.
            putIntegerArrayListExtra("argColors", usedColors?.let { ArrayList(it) }?.apply { extractedColors?.let { addAll(it) } })
        }.let {
            startActivityForResult(it, 9103)
        }
    }

    /**
     * Loading while no options or design colors are known, or while an unlocked user brand kit or
     * an existing company brand kit has an outdated cache.
     */
    override val isPageLoading get() = options == null && usedColors == null && extractedColors == null
            || (isLibraryUnlocked && isCacheOutdated(userColorsKey))
            || (companyContext != null && isCacheOutdated(companyColorsKey))

    override fun onItemLongClick(position: Int, v: View) {
        val a = items[position]
        // Shows the color's name when it has one, otherwise its hex value.
        v.showTooltip(if (!a.name.isNullOrEmpty()) a.name else hexColor(a.color))
    }

    override fun onItemClick(position: Int, itemView: View) {
        val a = items[position]

        if (a.section)
            return

        if (a.type == ColorsType.CUSTOM) {
            openColorPicker(a)
            return
        }

        val palette = a.palette

        // Only the collapsed row shows multi-color palettes as a single circle, so only there does
        // a tap open a popup of its colors.
        if (palette != null && palette.colors.size > 1 && isCollapsed) {
            val accentColor = ThemeUtils.getPrimaryColor(activity)
            val popup = TintedPopupMenu(activity ?: return, itemView, Gravity.START)

            // The palette name is added as an item with id -1 only for palettes with a positive
            // id. Color items use their index in the palette as their id, which lets the click
            // listener find the chosen color.
            if (palette.paletteId > 0)
                popup.menu.add(0, -1, 0, palette.name)

            for ((index, brandKitColor) in palette.colors.withIndex()) {
                val item = popup.menu.add(0, index, 0, brandKitColor.hexColor)
                colorPicker.button.set(item, "#${brandKitColor.hexColor}".toLowerUs())
                val drawable = R.drawable.solid_circle_stroked_32dp.getDrawable(activity)
                drawable?.tintIcon(brandKitColor.color, accentColor)
                item.icon = drawable
            }

            popup.setOnMenuItemClickListener(PaletteMenuItemClick(palette, a))
            popup.show()
        } else {
            val color = a.color

            // Only types marked recordable are added to the recent colors before the selection
            // event is posted.
            if (a.type.isRecordable)
                addRecentColor(color)

            Event("cmdColorSelected", color).post(0L)
        }
    }

    override val emptyTextResId get() = 0

    /**
     * Empty when nothing has arrived and either the library is locked or no brand kit section or
     * palette list exists for either context.
     */
    override fun isEmpty() = super.isEmpty()
            || options == null && usedColors == null && extractedColors == null
                && (!isLibraryUnlocked
                    || (getBrandKitSections(userContext) == null && getBrandKitPalettes(userContext) == null
                        && (companyContext?.let { getBrandKitSections(it) } == null)
                        && (companyContext?.let { getBrandKitPalettes(it) } == null)))

    override fun isEmptyViewEnabled() = false

    override fun loadData(args: Bundle?) {
        super.loadData(args)

        recyclerView.apply {
            setPadding(12.dpPx, 0, 12.dpPx, 8.dpPx)
            setBackgroundColor(
                ThemeUtils.getThemeColor(activity, R.attr.colorPrimary, ThemeUtils.getColor(R.color.primary, activity))
            )
        }

        setRecycledViewPoolSize(4, 20)
    }

    /**
     * Missing data is fetched only when no options were given. The outer check tests design colors
     * and user assets only, but all four loaded flags are recomputed inside it.
     */
    override fun refreshFromNetwork() {
        if (options == null && (usedColors == null || extractedColors == null || !userAssetsLoaded || !userPalettesLoaded)) {
            if (usedColors == null || extractedColors == null) {
                // Design and extracted colors come back asynchronously as a `cmdShowColors` event;
                // the request is posted after a one-second delay.
                runDelayed(1000L) {
                    Event("cmdRequestColors").post(0L)
                }
            }

            // A source counts as loaded when it does not apply (locked library or no company
            // context), or when its cached list is non-empty and not outdated; anything else
            // triggers `loadAssets` below.
            userAssetsLoaded = !isLibraryUnlocked || !getBrandKitSections(userContext).isNullOrEmpty() && !isCacheOutdated(userColorsKey)
            companyAssetsLoaded = companyContext == null || !getBrandKitSections(companyContext).isNullOrEmpty() && !isCacheOutdated(companyColorsKey)
            userPalettesLoaded = !isLibraryUnlocked || !getBrandKitPalettes(userContext).isNullOrEmpty() && !isCacheOutdated(userColorsKey)
            companyPalettesLoaded = companyContext == null || !getBrandKitPalettes(companyContext).isNullOrEmpty() && !isCacheOutdated(companyColorsKey)

            if (!userAssetsLoaded)
                userContext.loadAssets(BrandKitAssetType.COLOR, activity) {
                    userAssetsLoaded = true
                    refreshIfReady()
                }

            if (!companyAssetsLoaded)
                companyContext?.loadAssets(BrandKitAssetType.COLOR, activity) {
                    companyAssetsLoaded = true
                    refreshIfReady()
                }

            if (!userPalettesLoaded) {
                userContext.loadAssets(BrandKitAssetType.PALETTE, activity) {
                    userPalettesLoaded = true
                    refreshIfReady()
                }
            }
            if (!companyPalettesLoaded) {
                companyContext?.loadAssets(BrandKitAssetType.PALETTE, activity) {
                    companyPalettesLoaded = true
                    refreshIfReady()
                }
            }
        } else {
            // In options mode, empty lists stand in for the design and extracted colors so the
            // loading and empty checks no longer wait on them.
            if (options != null) {
                extractedColors = emptyList()
                usedColors = emptyList()
            }

            reloadItems()
        }
    }

    override fun isFullSpanItem(item: AvailableColor) = item.section

    override fun getSpanSize(position: Int) =
        if (noColorOption && position == -1)
            2
        else
            -2

    /**
     * Header rows take priority over button types. Type 4 is used only in the collapsed row, for
     * palettes with more than one color.
     */
    override fun getItemViewType(position: Int) = when {
        items[position].section -> 1
        items[position].type == ColorsType.NONE -> 2
        items[position].type == ColorsType.CUSTOM -> 3
        isCollapsed && (items[position].palette?.colors?.size ?: 0) > 1 -> 4
        else -> 0
    }

    override fun createViewHolder(viewType: Int, v: View) = when (viewType) {
        1 -> SectionViewHolder(v)
        2, 3 -> ButtonViewHolder(v)
        4 -> PaletteViewHolder(v)
        else -> {
            CircleViewHolder(v)
        }
    }

    override fun onEventMainThread(event: Event) {
        when (event.command) {
            "cmdShowColors" -> {
                // The payload holds the design colors and the extra holds the extracted colors; a
                // missing extra becomes an empty list so `refreshIfReady` is not blocked.
                @Suppress("UNCHECKED_CAST")
                usedColors = event.payload as List<Int>

                @Suppress("UNCHECKED_CAST")
                extractedColors = event.extra as? List<Int> ?: emptyList()

                refreshIfReady()
            }
            "cmdBrandKitItemsUpdated" -> {
                val type = event.payload

                // Brand kit updates of other asset types do not affect this list.
                if (type != BrandKitAssetType.COLOR && type != BrandKitAssetType.PALETTE)
                    return

                refreshItems()
            }
            "cmdNotifyProUnlocked" -> {
                notifyProUnlocked()
            }
            "cmdSilentUpdate" -> {
                // Merges the new arguments into the existing ones and rereads them. It does a full
                // reload only when the page still counts as loading, and otherwise just rebuilds
                // the items.
                FragmentUtils.getArgs(this).putAll(event.payload as Bundle)

                readArguments()

                if (isPageLoading)
                    reload()
                else
                    refreshItems()
            }
            else -> super.onEventMainThread(event)
        }
    }

    /**
     * Treated as offline only while the main progress indicator is not showing, so `onResume`
     * still refreshes during a load.
     */
    override fun isOfflineMode() = super.isOfflineMode() && progressMain?.visibility != View.VISIBLE
}
