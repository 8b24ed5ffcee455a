/*
 * Shows the brand kit's colours as a grid of palette headers with their colours, followed by
 * colours that belong to no palette. The user can pick, copy, rename, edit and delete colours, and
 * can add, rename and remove palettes. A full reload pulls the palettes through brandKitContext
 * and flattens them into the item list. Palette changes go to the API through FirestarterK, and
 * local lists change only once the server replies. Adding or editing a colour takes two steps: set
 * pendingColor or paletteForNewColor, then call startColorPicker. The picker's result comes back
 * through onActivityResult to updateOrAddColor, which reads that state. Each local change posts
 * "cmdBrandKitPaletteUpdated".
 */
package com.dorderio.app.fragments.library

import app.util.ThemeUtils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import androidx.cardview.widget.CardView
import app.billing2.AnalyticsLogger
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.model.flattenPalettes
import com.dorderio.app.model.getBrandKitPalettes
import com.dorderio.app.model.getBrandKitSections
import com.dorderio.app.model.getPagination
import com.dorderio.app.model.setSections
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.addToRecentColors
import com.dorderio.app.utilities.convertToIntIfLocalizedOrReturn
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.test.brandKit
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.showEditTextDialogFragment
import com.dorderio.core.util.showTooltip
import app.resources.EnvironmentConfig
import com.dorderio.core.util.FragmentArgs
import com.dorderio.core.util.Helpers
import app.menu.TintedPopupMenu
import app.model.BrandKitAsset
import app.model.BrandKitColor
import org.json.JSONObject
import com.dorderio.app.utilities.colorToHex
import ui.dpPx
import java.net.HttpURLConnection

/**
 * Brand kit list screen whose items are BrandKitColor rows: palette headers (type "SECTION") and
 * colour entries.
 */
class BrandKitColors : BrandKitElements<BrandKitColor>() {

    companion object {
        /**
         * Added to items.size in addItemAfterCreate, so when no palette header exists a new
         * palette item goes to the end of the list.
         */
        private const val NO_POSITION = 0
    }

    override val screen = Screen.BRAND_KIT_COLORS

    /**
     * Parsed from "argPalette" on first creation only. It is cleared once the list has selected or
     * scrolled to that palette.
     */
    var initialPalette: BrandKitPalette? = null
    /**
     * Palette that receives the next colour returned by the picker. Null sends the colour to the
     * list of colours with no palette.
     */
    var paletteForNewColor: BrandKitPalette? = null
    /**
     * Colour being edited. When it is set, the picker's result recolours it instead of adding a
     * new colour.
     */
    var pendingColor: BrandKitColor? = null
    /**
     * Taken from the "item" argument and passed to the picker as its starting colour when a new
     * colour is added.
     */
    var initialItem = 0
    /**
     * When true, the next full reload opens the add-palette dialog once palettes exist, and then
     * clears the flag.
     */
    var addPaletteOnLoad = false
    /**
     * Colour int and target palette from "cmdAddColorToBrandKit" that arrived before any palette
     * rows were loaded. It is used up after the next full reload.
     */
    var pendingPaletteSelection: Pair<Int, BrandKitPalette>? = null

    /** Whether colours are offered for picking, with the pick row in front of the list. */
    var pickMode = defaultPickModeShowInBrandKit()

    /**
     * Colour cell for view type 0. It fills the circular card with the item's colour int.
     */
    inner class ColorViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val cardView: CardView = v.findViewById(R.id.cvCircle)

        override fun bind(position: Int, item: BrandKitColor) {
            cardView.setCardBackgroundColor(item.color)
        }
    }

    /**
     * List of colours with no palette. set, remove, cache and updateOrAddColor fall back to it
     * when an item has no palette.
     */
    fun getColorList() = getBrandKitSections(brandKitContext)

    override val cachedItems: MutableList<BrandKitColor>? get() = getColorList()

    fun canFetch() = isSignedIn()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialPalette = if (savedInstanceState == null)
            arguments?.getString("argPalette")?.let { BrandKitPalette(JSONObject(it)) }
        else
            null
        // Pick mode survives only for managers or editors, so other users never get the pick row
        // or the per-colour menu.
        pickMode = pickMode && (brandKitContext.isManager || brandKitContext.isEditor)
        initialItem = arguments?.getInt("item") ?: 0
    }

    /**
     * Paging loads go to the base class. A clearing reload instead fetches every palette at once,
     * turns off further pages and adds the flattened palettes.
     */
    override fun onPageLoadRequested(clearPrevious: Boolean) {
        if (!clearPrevious)
            super.onPageLoadRequested(clearPrevious)
        else {
            brandKitContext.loadAssets(BrandKitAssetType.PALETTE, activity) { success ->
                if (success) {
                    getPagination(this).morePages = false
                    addItems(flattenPalettes(getBrandKitPalettes(brandKitContext) ?: listOf(), pickMode))
                } else if (isUserVisible) {
                    showConnectionError(false)
                }

                // Ends the refresh before any follow-up actions run, whether or not the load
                // succeeded.
                onRefreshFinished()

                if (addPaletteOnLoad) {
                    addPaletteOnLoad = false

                    if (getBrandKitPalettes(brandKitContext) != null)
                        addPalette()
                }

                // A queued colour wins over initialPalette. The let block ends in an assignment,
                // so it returns Unit, and the elvis branch runs only when nothing was queued.
                // Header rows are skipped so the scroll lands on the palette's first colour.
                pendingPaletteSelection?.let { (color, palette) ->
                    val index = items.indexOfFirst { it.paletteId == palette.paletteId && it.type != "SECTION" }
                    scrollToPosition(toAdapterPosition(index))
                    updateOrAddColor(color)
                    pendingPaletteSelection = null
                } ?: initialPalette?.let { palette ->
                    val index = items.indexOfFirst { it.paletteId == palette.paletteId && it.type != "SECTION" }
                    scrollToPosition(toAdapterPosition(index))
                    initialPalette = null
                }

                // Makes Unit the callback's value rather than the result of the elvis expression
                // above.
                Unit
            }
        }
    }

    /**
     * The dialog callback returns null for an accepted name and R.string.must_not_be_empty for an
     * empty one.
     */
    fun addPalette() {
        showEditTextDialogFragment(R.string.add_new_palette, R.string.name, type = InputType.TYPE_TEXT_FLAG_CAP_WORDS) { name ->
            if (name.isNotEmpty()) {
                // Order is one past the last palette's order: a last order of 4 gives 5, and an
                // empty list gives 1. If the palette list itself is null, the palette is marked
                // ordered instead.
                val newPalette = BrandKitPalette()

                getBrandKitPalettes(brandKitContext)?.let { palettes ->
                    newPalette.order = (palettes.lastOrNull()?.order ?: 0) + 1
                } ?: run {
                    newPalette.ordered = true
                }

                newPalette.name = name

                setLoading(true)

                AnalyticsLogger.logEventSimple("Add library palette", true, true)

                FirestarterK<Any>(
                    activity,
                    BrandKitAssetType.PALETTE.buildEndpoint(brandKitContext.isCompany),
                    newPalette.toJson().toRequestBody(),
                    env = EnvironmentConfig.getApiUrl(),
                    completion = { (result) ->
                        if (result != null) {
                            // Only after the server answers is the palette put first in the local
                            // list. Its header goes before the first existing header, or at the
                            // end if there is none. The picker then opens to add the palette's
                            // first colour.
                            val pal = BrandKitPalette(result as JSONObject)
                            getBrandKitPalettes(brandKitContext)?.add(0, pal)
                            val section = BrandKitColor("SECTION").apply {
                                this.name = name
                                paletteId = pal.paletteId
                            }
                            addItemAt(items.indexOfFirst {
                                it.type == "SECTION"
                            }.takeIf { it >= 0 } ?: items.size, section, false)
                            scrollToPosition(toAdapterPosition(items.indexOf(section)))
                            pendingColor = null
                            paletteForNewColor = pal
                            startColorPicker(initialItem)
                        } else {
                            showConnectionError(true)
                        }

                        onRefreshFinished()
                    }
                )

                null
            } else {
                R.string.must_not_be_empty
            }
        }
    }

    /**
     * Sends a DELETE for the header's palette. Only HTTP 204 counts as success. On success the
     * palette, its header and all its colour rows are dropped locally.
     */
    override fun onRemoveSection(section: BrandKitColor) {
        AnalyticsLogger.logEventSimple("Remove library palette", true, true)

        val palette = findPalette(section)!!

        FirestarterK<Any?>(
            activity,
            "${BrandKitAssetType.PALETTE.buildEndpoint(brandKitContext.isCompany)}/${palette.id}",
            env = EnvironmentConfig.getApiUrl(),
            method = MethodType.DELETE,
            completion = { response ->
                if (response.status == HttpURLConnection.HTTP_NO_CONTENT) {
                    getBrandKitPalettes(brandKitContext)!!.remove(palette)
                    items.filter { it.paletteId == palette.paletteId }.forEach { removeFromList(it, false) }
                    Event("cmdBrandKitPaletteUpdated", payload = palette, flag = true).post()
                } else {
                    showConnectionError(true)
                }

                onRefreshFinished()
            }
        )
    }

    override fun insertItems(index: Int, items: Collection<BrandKitColor>) = addItemsAt(items, index, false)

    /**
     * A null list is ignored and the stored sections stay unchanged.
     */
    override fun saveItems(list: ArrayList<BrandKitColor>?) {
        if (list != null) brandKitContext.setSections(list)
    }

    override fun parseItem(joItem: JSONObject) = BrandKitColor(joItem)
    override fun newItemWithNames(name: String) = BrandKitColor(name)

    /**
     * An initialPalette with a non-positive id is dropped. Otherwise it waits for a batch that
     * holds palette items, then selects the first non-header row of that palette in that batch.
     */
    override fun addItems(newItems: Collection<BrandKitColor>?) {
        // Select the first normal colour of the initial palette once its items have been loaded
        initialPalette?.let { initialPalate ->
            if (initialPalate.paletteId <= 0L) {
                initialPalette = null
            } else if (newItems?.any { it.paletteId > 0L } == true) {
                selectedPosition = toAdapterPosition(
                    newItems.indexOfFirst { it.paletteId == initialPalate.paletteId && it.type != "SECTION" }
                )
                initialPalette = null
            }
        }

        super.addItems(newItems)

        // While an add-palette, queued colour or initial palette is still waiting, the list is
        // scrolled to its last item.
        if (addPaletteOnLoad || pendingPaletteSelection != null || initialPalette != null)
            scrollToPosition(toAdapterPosition(items.lastIndex))
    }

    override fun onNameChanged(
        item: BrandKitAsset,
        viewHolder: NamedElementViewHolder?,
        name: String
    ) {
        val color = item as BrandKitColor

        // Only palette headers are renamed here; a colour's own name is saved with the colour.
        if (color.type != "SECTION")
            // A colour's name is saved with the colour itself, and no palette request is sent.
            return color.update(viewHolder) { it.name = name }

        AnalyticsLogger.logEventSimple("Update library palette", true, true)

        val palette = findPalette(color)!!

        // The PATCH sends a clone with the new name, so the local palette keeps its old name until
        // the server confirms.
        FirestarterK<Any>(
            activity,
            "${BrandKitAssetType.PALETTE.buildEndpoint(brandKitContext.isCompany)}/${palette.id}",
            palette.clone().apply { this.name = name }.toJson().toRequestBody(),
            env = EnvironmentConfig.getApiUrl(),
            method = MethodType.PATCH,
            completion = { (result) ->
                if (result != null) {
                    item.name = name
                    palette.name = name
                    updateItem(color)
                    Event("cmdBrandKitPaletteUpdated", palette).post()
                } else {
                    showConnectionError(true)
                }

                viewHolder?.itemView?.isEnabled = true

                onRefreshFinished()
            }
        )
    }

    override val headerCount get() = 0
    /**
     * Pick mode adds one adapter row ahead of the items.
     */
    override val itemOffset get() = if (pickMode) 1 else 0

    override val assetType get() = BrandKitAssetType.COLOR

    fun defaultPickModeShowInBrandKit() = true

    /**
     * If there are colours with no palette, the result is the flattened palettes followed by those
     * colours. If palettes are null, the result is just those colours. If that list is null too,
     * the base cache is used.
     */
    override val cache: List<BrandKitColor> get() {
        return (getColorList()?.let { colors ->
            getBrandKitPalettes(brandKitContext)?.let { flattenPalettes(it, pickMode) }?.plus(colors)
        } ?: getColorList()) ?: super.cache
    }

    /**
     * Only positive palette ids are looked up. A colour with id 0 or less counts as having no
     * palette and gets null.
     */
    fun findPalette(item: BrandKitColor) = if (item.paletteId > 0L)
        getBrandKitPalettes(brandKitContext)?.firstOrNull { it.paletteId == item.paletteId }
    else
        null

    /**
     * Branches are tried in order. Editors selecting by tap post "cmdColorSelected". A tap inside
     * ColorPickerActivity returns the colour to its caller and closes it. In pick mode any tap
     * opens the menu. Otherwise a long press copies the hex value, and a tap shows the name or hex
     * as a tooltip.
     */
    fun onItemClick(view: View, position: Int, longClick: Boolean) {
        items[position].let { color ->
            if (checkAccess(sourceUse = !longClick)) {
                if (!longClick && brandKitContext.isEditor) {
                    Event("cmdColorSelected", number = color.color, payload = color).post()
                    selectItem(color)
                } else if (!longClick && activity is ColorPickerActivity) {
                    addToRecentColors(color.color)
                    activity?.setResult(Activity.RESULT_OK, Intent().putExtra("item", color.color))
                    activity?.finish()
                } else if (pickMode) {
                    activity?.let { activity ->
                        val optionsMenu = TintedPopupMenu(activity, view)

                        // The name entry reads "Add name" or "Edit name" depending on whether the
                        // colour already has a name.
                        optionsMenu.setTitleOverrides(*arrayOf(
                            R.id.edit_name to (if (color.name.isNullOrEmpty()) R.string.add_name else R.string.edit_name),
                            R.id.edit to R.string.edit,
                            R.id.delete to R.string.remove,
                        ))

                        optionsMenu.tintedIconIds = intArrayOf(
                            R.id.copy, R.id.edit_name,
                            R.id.delete
                        )

                        optionsMenu.inflate(R.menu.brand_kit_color)
                        // The copy entry shows the colour's hex value as its title.
                        optionsMenu.menu.findItem(R.id.copy).title = color.hexColor
                        optionsMenu.setOnMenuItemClickListener BrandKitColorsMenuListener@ { item ->
                            when (item.itemId) {
                                R.id.edit_name -> showEditTextDialogFragment(R.string.edit_name, R.string.name, color.name) { name ->
                                    color.update(null) {
                                        it.name = name
                                    }
                                    null
                                }
                                R.id.copy -> FragmentArgs.copyToClipboard(activity, color.hexColor)
                                R.id.delete -> remove(color)
                                // Setting pendingColor makes the picker's result recolour this
                                // colour. The picker starts from the current colour.
                                R.id.edit -> {
                                    pendingColor = color
                                    startColorPicker(color.color)
                                }
                                else -> return@BrandKitColorsMenuListener false
                            }

                            true
                        }

                        optionsMenu.show()
                    }
                } else if (longClick) {
                    activity?.let { FragmentArgs.copyToClipboard(it, color.hexColor) }
                } else {
                    view.showTooltip(color.name?.takeIf { it.isNotEmpty() } ?: colorToHex(color.color))
                }
            }
        }
    }

    override fun onItemLongClick(position: Int, itemView: View) {
        onItemClick(itemView, position, true)
    }

    override fun onItemClick(position: Int, itemView: View) {
        onItemClick(itemView, position, false)
    }

    /**
     * View types: -2 is the add-palette row, 0 a colour, 3 a palette header. getLayoutRes maps the
     * same numbers to layouts.
     */
    override fun createViewHolder(customViewType: Int, v: View): RecyclerViewHolder<BrandKitColor> {
        return when (customViewType) {
            -2 -> AddPaletteViewHolder(v)
            0 -> ColorViewHolder(v)
            3 -> PaletteViewHolder(v)
            else -> super.createViewHolder(customViewType, v)
        }
    }

    override fun getLayoutRes(viewHolderType: Int): Int =
        when (viewHolderType) {
            -2 -> R.layout.item_brand_kit_section_colors
            0 -> R.layout.item_color
            3 -> R.layout.item_brand_kit_palette
            else -> super.getLayoutRes(viewHolderType)
        }
    /**
     * Integer division of the usable width by one circle's footprint. For example, 1080 px minus
     * 72 px (24dp at density 3) is 1008. With a 120 px circle and 12 px margins, the footprint is
     * 144, so there are 7 columns.
     */
    override val spanCount get() = screenSizeWithBars.x.minus(24.dpPx).div(
        ThemeUtils.getDimensionPixels(R.dimen.color_circle_diameter) + ThemeUtils.getDimensionPixels(R.dimen.color_circle_margin) * 2
    )

    override val isSearchActive get() = false

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)
        Helpers.setSpacing(12.dpPx, recyclerView)
    }

    /**
     * Writes the item into its palette's colours, or into the colours with no palette, at the
     * entry with the same id. If no id matches, index -1 throws and the exception is logged. The
     * adapter row is replaced either way.
     */
    override fun set(position: Int, item: BrandKitColor): BrandKitColor {
        val parentPalette = findPalette(item)

        var items = parentPalette?.colors

        if (parentPalette == null || items == null)
            items = getBrandKitSections(brandKitContext)

        items?.let {
            try {
                it[it.indexOfFirst { color -> color.id == item.id }] = item
            } catch (e: Throwable) {
                Helpers.logException(e, 6)
            }
        }

        // Colours with no palette post a palette built by brandKitContext.createPalette().
        Event("cmdBrandKitPaletteUpdated", parentPalette ?: brandKitContext.createPalette()).post()

        return replaceItem(position, item, false)
    }

    /**
     * Removes the entry with the same id from its palette or from the colours with no palette. If
     * no entry is found, the failure is logged and the row is still dropped.
     */
    override fun remove(item: BrandKitColor): BrandKitColor {
        val paletteContext = findPalette(item)

        var spaceAvailable = false
        var items = paletteContext?.colors

        if (paletteContext == null || items == null)
            items = getBrandKitSections(brandKitContext)

        items?.let {
            try {
                val indexOfRemovedItem = it.indexOfFirst { color -> color.id == item.id }
                it.removeAt(indexOfRemovedItem)
            } catch (e: Throwable) {
                Helpers.logException(e, 6)
            }

            // Five left means the list has dropped below the six-colour limit. The header row is
            // redrawn so its add button reappears.
            spaceAvailable = it.size == 5
        }

        when {
            paletteContext == null && spaceAvailable -> notifyItemChanged(0)
            // The palette's header row is redrawn. If that header is not in the list, the whole
            // adapter is refreshed.
            paletteContext != null && spaceAvailable -> this.items.indexOfFirst { it.type == "SECTION" && it.paletteId == paletteContext.paletteId }
                .let { index ->
                    if (index > -1) notifyItemChanged(index) else refreshAdapter()
                }
        }

        Event(
            "cmdBrandKitPaletteUpdated",
            paletteContext ?: brandKitContext.createPalette()
        ).post()

        return removeFromList(item, false)
    }

    /**
     * Finds where a new item goes in the flat list. For a palette item, it starts at the first
     * palette header and then skips one header plus all colours for each palette listed before the
     * parent.
     */
    override fun addItemAfterCreate(newItem: BrandKitColor) {
        val index = if (newItem.paletteId > 0L) {
            var index = items.indexOfFirst { it.type == "SECTION" && it.paletteId > 0 }.let {
                // Example in pick mode: with the first palette header at 3 and a colour for the
                // third palette, 3+1 gives 4. If the two earlier palettes hold 4 and 2 colours, it
                // adds 5 and 3 to give 12.
                if (it < 0) items.size + NO_POSITION else if (pickMode && newItem.type != "SECTION") it + 1 else it
            }

            val parentPalette = findPalette(newItem)!!

            getBrandKitPalettes(brandKitContext)!!.subList(
                0,
                getBrandKitPalettes(brandKitContext)!!.indexOf(parentPalette)
            ).forEach { palette ->
                index += 1 + palette.colors.size
            }

            if (newItem.type.equals(BrandKitAssetType.COLOR.name, true))
                parentPalette.colors.add(0, newItem)

            // Reaching six colours redraws the row just before the insert point, which updates the
            // header's add button.
            if (parentPalette.colors.size == 6)
                notifyItemChanged(index - 1)

            Event("cmdBrandKitPaletteUpdated", parentPalette).post()

            index
        } else {
            // A colour with no palette goes first in that list, and row 0 is redrawn when the list
            // reaches six.
            getBrandKitSections(brandKitContext)?.add(0, newItem)

            getBrandKitSections(brandKitContext)?.let {
                if (it.size == 6) notifyItemChanged(0)
            }

            Event(
                "cmdBrandKitPaletteUpdated",
                brandKitContext.createPalette()
            ).post()

            0
        }

        addItemAt(index, newItem, false)
    }

    override fun cloneItem(item: BrandKitColor) = item.clone()

    /**
     * Ignores its arguments and opens the picker for a new colour with no palette.
     */
    override fun setFolder(type: String, assetType: BrandKitAssetType) {
        if (checkAccess()) {
            pendingColor = null
            paletteForNewColor = null
            startColorPicker(initialItem)
        }
    }

    /**
     * Recent colours are updated only for editors or inside ColorPickerActivity. The selection
     * event is still posted whenever access is granted.
     */
    override fun selectItem(color: BrandKitColor) {
        if (checkAccess(sourceUse = true)) {
            // A colour picked for use goes to the recent colours.
            if (brandKitContext.isEditor || activity is ColorPickerActivity) {
                addToRecentColors(color.color)
            }

            Event("cmdBrandKitElementSelected", payload = color, data = brandKitContext).post()
        }
    }

    /**
     * The parameter shadows the initialItem field. Request code 9103 must match the check in
     * onActivityResult.
     */
    fun startColorPicker(initialItem: Int) {
        startActivityForResult(
            activity?.let {
                FragmentArgs.createIntent(
                    it,
                    ColorPickerActivity::class.java,
                    "argShowBrandKitAndAddToRecent" to false,
                    "item" to initialItem,
                    "argDisableNoColorOption" to true,
                    "argBrandKitContext" to (if (brandKitContext.isCompany)
                        BrandKitContext.EDITOR_COMPANY_ASSETS
                    else
                        BrandKitContext.EDITOR_USER_ASSETS).ordinal,
                )
            },
            9103
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 9103 && resultCode == Activity.RESULT_OK)
            // A missing result intent gives colour 0.
            updateOrAddColor(data?.getIntExtra("item", 0) ?: 0)
    }

    override fun onEventMainThread(event: Event) {
        if (event.type == "cmdAddColorToBrandKit") {
            val color = event.number
            val palette = event.payload as? BrandKitPalette
            pendingColor = null
            paletteForNewColor = palette

            // Wait for the palettes to load before adding the colour to one of them
            if (palette != null && (isEmpty() || items.none { it.paletteId > 0L })) {
                pendingPaletteSelection = color to palette
                scrollToPosition(toAdapterPosition(items.lastIndex))
                return
            }

            if (palette != null)
                // Scrolls to the target palette's header, or to the top for a colour with no
                // palette.
                scrollToPosition(toAdapterPosition(items.indexOfFirst { it.paletteId == palette.paletteId && it.type == "SECTION" }))
            else
                scrollToPosition(0)

            updateOrAddColor(color)
        } else {
            super.onEventMainThread(event)
        }
    }

    fun updateOrAddColor(color: Int) {
        val newColorCode = color

        // The trailing Unit keeps the let result non-null, so an update never falls through into
        // the add branch.
        pendingColor?.let {
            it.update(null) { c ->
                c.setColorCode(newColorCode)
            }
            Unit
        } ?: run {
            // A new colour goes into the target palette's colours, or the colours with no palette.
            // Its palette id and colour code are set on the result.
            val newColor = BrandKitColor()
            addItem(
                newColor,
                paletteForNewColor?.colors ?: getColorList(),
                modifyResult = {
                    it.paletteId = paletteForNewColor?.paletteId ?: 0L
                    it.setColorCode(newColorCode)
                }
            ) {
                it.paletteId = paletteForNewColor?.paletteId ?: 0L
            }
        }
    }

    /**
     * Row that opens the add-palette dialog. Its button is also passed to
     * brandKit.colorList.button.addPalette.
     */
    inner class AddPaletteViewHolder(v: View) : ItemRecyclerHolder(v) {
        init {
            v.findViewById<View>(R.id.bAddPalette).also {
                brandKit.colorList.button.addPalette.set(it)
                it.setOnClickListener { addPalette() }
            }
        }
    }

    /**
     * Palette header whose add button opens the picker for a new colour in that header's palette.
     * It works only when checkAccess() and isOfflineMode() both hold.
     */
    inner class PaletteViewHolder(v: View) : SectionViewHolder(v) {
        val addButton: View = v.findViewById(R.id.bAdd)

        init {
            setOnItemClickListener(addButton) {
                if (checkAccess() && isOfflineMode()) {
                    pendingColor = null
                    paletteForNewColor = findPalette(items[it])
                    startColorPicker(initialItem)
                }
            }

            // The button stays hidden until bind decides.
            addButton.visibility = View.INVISIBLE
        }

        override fun bind(position: Int, item: BrandKitColor) {
            super.bind(position, item)
            val parentPalette = findPalette(item)

            // Headers with a palette pass the palette's name along with the button.
            if (parentPalette != null)
                brandKit.colorList.button.addToPalette.set(addButton, parentPalette.name)
            else
                brandKit.colorList.button.add.set(addButton)

            // Palettes hold at most 6 colours
            addButton.visibility = if (pickMode && parentPalette?.colors?.let { it.size < 6 } == true) View.VISIBLE else View.INVISIBLE
        }
    }
}
