/*
 * Builds the list as section rows followed by the loaded assets. addItems prepends one item per
 * entry of sectionTypes, and getItemViewType maps each section type to its own view type and
 * holder. Every holder stores itself in a fragment field when it is created, so results routed
 * through the fragment (onActivityResult, cmdPhotoUploaded, refreshFromCache) reach the holder on
 * screen. Changes go to the server as FirestarterK requests, whose completion handler objects
 * receive the fragment and holder. Loads that need two sets of data start both requests with a
 * shared pair of Ref.BooleanRef flags and go on only when the second one finishes. lastKey must be
 * set before a picker opens, because its result is applied to that key.
 */
package com.dorderio.app.fragments.library

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.fragments.PaletteColorClickListener
import app.fragments.PaletteMenuClickListener
import app.fragments.UsageTrackingMenuListener
import app.listeners2.ActionClickListener
import app.menu.TintedPopupMenu
import app.model.BrandKitAsset
import app.model.BrandKitColor
import app.model.BrandKitIcon
import app.model.BrandKitLogo
import app.model.TextAsset
import app.resources.EnvironmentConfig
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.activity.main.ColorPickerActivity
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.model.BrandKitField
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.BrandKitPalette
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.model.cachedContent
import com.dorderio.app.model.getBrandKitLogos
import com.dorderio.app.model.getBrandKitPalettes
import com.dorderio.app.model.getBrandKitSections
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.hideKeyboard
import com.dorderio.app.utilities.loadPlaceholders
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.app.widget.EditTextWithOnBack
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.base.runDelayed
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.showEditTextDialog
import com.dorderio.core.util.toDisplayName
import com.dorderio.core.util.FragmentArgs
import kotlinx.android.synthetic.main.fragment_brand_kit_elements.*
import kotlin.jvm.internal.Ref

/**
 * Brand kit list that shows, above its own elements, the sections that belong to its asset type:
 * the placeholder slots (brand keys such as "logo_primary_colour" linked to an asset), the user's
 * detail fields for texts, the colour palettes for colours, and the company logos on the icons
 * screen of the editor. Each section is one full-width row, an item of type [PLACEHOLDERS],
 * [FIELDS], [PALETTES] or [LOGOS] put in front of the loaded items.
 */
@Suppress("LeakingThis")
abstract class BrandKitElementsWithPlaceholders<T : BrandKitAsset> : BrandKitElements<T>() {
    companion object {
        const val PLACEHOLDERS = "PLACEHOLDERS"
        const val FIELDS = "FIELDS"
        const val PALETTES = "PALETTES"
        const val LOGOS = "LOGOS"

        /**
         * The item types of the section rows; they are used to count the rows and to give them the
         * full span.
         */
        private val SECTION_TYPES = setOf(PLACEHOLDERS, FIELDS, PALETTES, LOGOS)

        /**
         * View types of the four section rows; every other item type goes to the base class.
         */
        private const val TYPE_PLACEHOLDERS = 10
        private const val TYPE_FIELDS = 11
        private const val TYPE_PALETTES = 12
        private const val TYPE_LOGOS = 13

        /** Colour picker result for a colour of a palette (PaletteColorClickListener, PalettePopupMenuListener). */
        const val REQUEST_PALETTE_COLOR = 9103

        /** Colour picker result for a colour placeholder slot. */
        const val REQUEST_PLACEHOLDER_COLOR = 9104

        /**
         * The number of slots or field rows shown while a section is collapsed. Example: an image
         * screen has 10 placeholder keys, so 4 show and the expand button appears.
         */
        private const val COLLAPSED_SLOTS = 4

        /** The brand keys a screen of [type] can fill, in display order (as the setup screens name them). */
        fun placeholderKeys(type: BrandKitAssetType): List<String> = when (type) {
            BrandKitAssetType.LOGO -> listOf("logo_primary_colour", "logo_secondary_colour", "logo_black_colour", "logo_white_colour")
            BrandKitAssetType.ICON -> listOf("logo_icon_primary_colour", "logo_icon_secondary_colour", "logo_icon_black_colour", "logo_icon_white_colour")
            // Gives image_general_1 to image_general_6, then image_background_1 to
            // image_background_4.
            BrandKitAssetType.IMAGE -> (1..6).map { "image_general_$it" } + (1..4).map { "image_background_$it" }
            BrandKitAssetType.COLOR -> listOf("colour_primary", "colour_secondary", "colour_tertiary", "colour_quaternary", "colour_black", "colour_white")
            else -> emptyList()
        }

        /**
         * Second half of a colour placeholder change: runs once both the content mapping and the
         * colours are loaded (ContentLoadedHandler, ColorsLoadedHandler), then updates the colour
         * the key points at, or creates one and links it.
         */
        @JvmStatic
        fun checkCompletion(
            contentLoaded: Ref.BooleanRef,
            colorsLoaded: Ref.BooleanRef,
            error: Ref.BooleanRef,
            placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>,
            key: String,
            color: Int
        ) {
            // Both load handlers and applyPlaceholderColor call this. It returns until both flags
            // are set, so it goes on only after the last of the loads.
            if (!contentLoaded.element || !colorsLoaded.element)
                return

            // An error in either load is reported only once both loads have finished.
            if (error.element) {
                placeholders.onRequestFailed(false)
                return
            }

            val activity = placeholders.fragmentActivity ?: return
            val context = placeholders.brandKitContext
            val endpoint = BrandKitAssetType.COLOR.buildEndpoint(context.isCompany)
            // The key's latest content is followed to its resource. A resource that is not a
            // colour counts as none, and a new colour is created.
            val existing = context.findLatestContent(key)?.findResource<BrandKitAsset>(context) as? BrandKitColor

            if (existing != null) {
                // The clone is sent, so the cached colour only changes once the server accepts it.
                val clone = existing.clone()
                clone.setColorCode(color)

                FirestarterK<Any>(
                    activity, "$endpoint/${existing.id}", clone.toJson().toRequestBody(), EnvironmentConfig.getApiUrl(),
                    method = MethodType.PATCH,
                    completion = CloneCompletionHandler(existing, clone, placeholders, key)
                )
            } else {
                // A new colour is posted with the default method; UploadResponseHandler gets the
                // key and the new colour.
                val newColor = BrandKitColor()
                newColor.setColorCode(color)

                FirestarterK<Any>(
                    activity, endpoint, newColor.toJson().toRequestBody(), EnvironmentConfig.getApiUrl(),
                    completion = UploadResponseHandler(BrandKitAssetType.COLOR, false, placeholders, key, newColor)
                )
            }
        }

        /** Shows updated [content] in its placeholder slot. */
        @JvmStatic
        fun refreshContent(placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>, content: BrandKitContent) {
            // Nothing happens while no placeholders row exists.
            placeholders.placeholdersHolder?.showContent(content)
        }

        /**
         * Switches a palette's name row between showing the name and editing it. Leaving edit mode
         * clears the focus of [etName], which saves a changed name (PaletteNameFocusListener).
         */
        @JvmStatic
        fun setPaletteEditMode(
            editMode: Ref.BooleanRef,
            etName: EditTextWithOnBack,
            tvName: TextView,
            moreButton: ImageView,
            container: ViewGroup,
            fragment: BrandKitElementsWithPlaceholders<*>,
            enabled: Boolean
        ) {
            editMode.element = enabled
            container.isActivated = enabled
            tvName.visibility = if (enabled) View.GONE else View.VISIBLE
            etName.visibility = if (enabled) View.VISIBLE else View.GONE
            moreButton.setImageResource(if (enabled) R.drawable.ic_done_24dp else R.drawable.ic_more_vert_24dp)

            if (enabled) {
                // The field starts with the shown name, with the cursor after its last character.
                etName.setText(tvName.text)
                etName.requestFocus()
                etName.setSelection(etName.length())
                // Runs 100 ms later, after the focus request above.
                runDelayed(100L, PalettesSetupEditModeAction(fragment, etName))
            } else {
                // The keyboard is hidden before the focus is cleared.
                fragment.activity.hideKeyboard(etName)
                etName.clearFocus()
            }
        }
    }

    /**
     * Read from argMediaPickingFlow in onCreate; logos and slot assets are selected through it.
     */
    var mediaPickingFlow: MediaPickingFlow? = null

    /** Key of the placeholder slot acted on last; picker results are applied to it. */
    var lastKey: String? = null

    /** Key of the detail field opened last. */
    var currentFieldKey: String? = null

    /** In the editor's replace-text mode a picked field only replaces the selected text. */
    var textChangeOnly = false

    /**
     * Whether the detail fields' error row shows; kept here so that a new bind of the fields row
     * restores it.
     */
    var showErrors = false
        private set

    /** Name given to the next colour added to a palette. */
    @JvmField
    var newColorName = ""

    /** A tap on a palette colour opens its edit menu when true, and copies its hex otherwise. */
    @JvmField
    var selectBrandKitColors = false

    /**
     * Each is set by its holder's init, so each points to the last holder created for that
     * section, or is null before one exists.
     */
    var placeholdersHolder: PlaceholdersViewHolder? = null
        private set
    var fieldsHolder: FieldsViewHolder? = null
        private set
    var palettesHolder: PalettesViewHolder? = null
        private set
    var logosHolder: LogosOrIconsViewHolder? = null
        private set

    /** The host activity as the FragmentActivity the pickers and requests need. */
    val fragmentActivity: FragmentActivity? get() = activity

    /**
     * An unchecked view of this fragment for the handler classes typed on BrandKitAsset. Generic
     * types are erased, so the cast never fails at run time.
     */
    @Suppress("UNCHECKED_CAST")
    private val self: BrandKitElementsWithPlaceholders<BrandKitAsset>
        get() = this as BrandKitElementsWithPlaceholders<BrandKitAsset>

    /** The flows that upload media for a placeholder slot of this screen. */
    open val placeholderFlows: List<MediaPickingFlow>
        get() = when (assetType) {
            // Colour, text and palette screens have no upload flow; colour slots are filled
            // through the colour picker instead.
            BrandKitAssetType.LOGO -> listOf(MediaPickingFlow.LIBRARY_LOGO)
            BrandKitAssetType.ICON -> listOf(MediaPickingFlow.LIBRARY_ICON)
            BrandKitAssetType.IMAGE -> listOf(MediaPickingFlow.LIBRARY_IMAGE)
            else -> emptyList()
        }

    /**
     * The same flows serve as the base class's fallback.
     */
    override val fallbackFlows: List<MediaPickingFlow>
        get() = placeholderFlows

    /** The section rows shown above the items, top first. */
    open val sectionTypes: List<String>
        get() = if (!isPlaceholderSearchActive || currentFolderId > 0L || hasNoKitId)
            /**
             * There are no sections while the placeholder search is off, inside a folder (id above
             * 0) or without a kit id. Otherwise the order is palettes, logos, fields,
             * placeholders: a colour screen gets PALETTES then PLACEHOLDERS, and a text screen
             * only FIELDS, since text has no placeholder keys.
             */
            emptyList()
        else
            listOfNotNull(
                PALETTES.takeIf { assetType == BrandKitAssetType.COLOR || assetType == BrandKitAssetType.PALETTE },
                LOGOS.takeIf { assetType == BrandKitAssetType.ICON && brandKitContext.isEditor },
                FIELDS.takeIf { assetType == BrandKitAssetType.TEXT },
                PLACEHOLDERS.takeIf { placeholderKeys(assetType).isNotEmpty() }
            )

    /**
     * Counts the section items now in the list, so that insertions can be placed after them.
     */
    private val sectionCount: Int get() = items.count { it.type in SECTION_TYPES }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An unknown flow name leaves mediaPickingFlow null.
        arguments?.getString("argMediaPickingFlow")?.let { name ->
            mediaPickingFlow = MediaPickingFlow.values().firstOrNull { it.name == name }
        }
        // Only a true argument turns replace-text mode on; a missing argument leaves it off.
        textChangeOnly = arguments?.getBoolean("argEditorReplaceText") == true
        selectBrandKitColors = editable
        // lastKey survives recreation, so a picker result that arrives afterwards still knows its
        // slot.
        lastKey = savedInstanceState?.getString("argLastKey")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        lastKey?.let { outState.putString("argLastKey", it) }
    }

    override fun addItems(collection: Collection<T>?) {
        val sections = sectionTypes.map { newItemWithNames(it) }
        // Section items go first. With no sections the collection is passed on unchanged, even
        // when it is null. Example: sections PALETTES and PLACEHOLDERS plus 20 colours give 22
        // items.
        super.addItems(if (sections.isEmpty()) collection else sections + (collection ?: emptyList()))
    }

    override fun addItemAfterCreate(item: T) {
        // New items go after the sections. Example: two section rows and an addItemCount of 0
        // insert at index 2.
        addItemAt(addItemCount + sectionCount, item, true)
    }

    /**
     * Sections and the base SECTION headers span the whole grid row.
     */
    override fun isFullSpanItem(item: T): Boolean = item.type in SECTION_TYPES || item.type == BrandKitAssetType.SECTION

    override fun getItemViewType(position: Int): Int = when (items[position].type) {
        PLACEHOLDERS -> TYPE_PLACEHOLDERS
        FIELDS -> TYPE_FIELDS
        PALETTES -> TYPE_PALETTES
        LOGOS -> TYPE_LOGOS
        else -> super.getItemViewType(position)
    }

    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        TYPE_PLACEHOLDERS -> R.layout.item_brand_kit_placeholders
        TYPE_FIELDS -> R.layout.item_brand_kit_fields
        TYPE_PALETTES -> R.layout.item_brand_kit_palettes
        TYPE_LOGOS -> R.layout.item_brand_kit_logos_or_icons
        else -> super.getLayoutRes(viewType)
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<T> = when (viewType) {
        TYPE_PLACEHOLDERS -> PlaceholdersViewHolder(v)
        TYPE_FIELDS -> FieldsViewHolder(v)
        TYPE_PALETTES -> PalettesViewHolder(v)
        TYPE_LOGOS -> LogosOrIconsViewHolder(v)
        else -> super.createViewHolder(viewType, v)
    }

    /**
     * A request of a section failed: the list is shown again with a connection error. Called
     * with false after failures that leave the content as it was.
     */
    fun setNoContent(noContent: Boolean) {
        // INVISIBLE keeps the list's space in the layout.
        recyclerView.visibility = if (noContent) View.INVISIBLE else View.VISIBLE

        if (!noContent)
            // Only the false case clears the connection error; the true case leaves it as it is.
            showConnectionError(false)
    }

    override fun onRequestFailed(indefinite: Boolean) {
        hideProgress()
        // Setting false hides both rows' progress views at once and stops a pending delayed
        // display. The palettes and logos rows hide theirs in their own completion checks.
        placeholdersHolder?.progressShown = false
        fieldsHolder?.progressShown = false
        showConnectionError(indefinite)
    }

    fun setErrorsShown(shown: Boolean) {
        showErrors = shown
        // The flag still applies when the fields row is bound later, even without a holder now.
        fieldsHolder?.showError(shown)
    }

    /** Whether a detail value matches the search query. */
    @JvmName("matchesCurrentQuery")
    fun submitCurrentQuery(value: String): Boolean = value.contains(query, ignoreCase = true)

    /** Shows newly added placeholder [content] in its slot. */
    fun addItem(content: BrandKitContent) {
        // Does the same as refreshContent; both need the placeholders row to exist.
        placeholdersHolder?.showContent(content)
    }

    /** The list of [dataKey] was cached again: the list reloads when it shows that key, and the logos row is redrawn. */
    fun refreshFromCache(dataKey: String) {
        if (dataKey == this.dataKey)
            // The cached items replace the list, and the section rows come back because addItems
            // prepends them again.
            addItems(cachedItems)

        // The logos row redraws from its cache whichever key changed.
        logosHolder?.showLogos()
    }

    /**
     * Links [placeholderKey] to [replacement]: the latest content of the key is patched, or
     * content is created for it. [onSuccess] runs once the link is stored.
     */
    fun replacePlaceholder(replacement: BrandKitAsset, placeholderKey: String, onSuccess: (() -> Unit)?) {
        val activity = fragmentActivity ?: return
        val endpoint = BrandKitAssetType.CONTENT.buildEndpoint(brandKitContext.isCompany)
        // The key's latest content decides between updating that content and creating new content.
        val existing = brandKitContext.findLatestContent(placeholderKey)

        if (existing != null) {
            // As with colour changes, a clone carries the new resource, so the cached content
            // stays unchanged until UpdateResponseHandler runs.
            val clone = existing.clone()
            clone.setResource(replacement)

            FirestarterK<Any>(
                activity, "$endpoint/${existing.id}", clone.toJson().toRequestBody(), EnvironmentConfig.getApiUrl(),
                method = MethodType.PATCH,
                completion = UpdateResponseHandler(existing, replacement, clone, self, onSuccess)
            )
        } else {
            // New content is tied to the key through contentType and posted with the default
            // method.
            val content = BrandKitContent()
            content.contentType = placeholderKey
            content.setResource(replacement)

            // Without onSuccess, creation still ends by hiding the progress, while the update path
            // passes the null on.
            FirestarterK<Any>(
                activity, endpoint, content.toJson().toRequestBody(), EnvironmentConfig.getApiUrl(),
                completion = AddResponseHandler(content, self, onSuccess ?: { hideProgress() })
            )
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled picker or missing data changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return

        // 0 is both the default for a missing extra and a colour value; either way it is taken as
        // no pick below.
        val color = data.getIntExtra("item", 0)

        when (requestCode) {
            REQUEST_PALETTE_COLOR -> if (color != 0) palettesHolder?.onColorPicked(color)
            // Without lastKey the picked colour has no slot and is dropped.
            REQUEST_PLACEHOLDER_COLOR -> lastKey?.let { key -> if (color != 0) applyPlaceholderColor(key, color) }
        }
    }

    /** Loads whatever of the content mapping and the colours is missing, then [checkCompletion] applies [color] to [key]. */
    private fun applyPlaceholderColor(key: String, color: Int) {
        val error = Ref.BooleanRef()
        // Cached data counts as loaded, so only the missing parts are fetched.
        val contentLoaded = Ref.BooleanRef().apply { element = cachedContent(brandKitContext) != null }
        val colorsLoaded = Ref.BooleanRef().apply { element = getBrandKitSections(brandKitContext) != null }

        placeholdersHolder?.setProgressShown(true, false)

        // With both parts cached, the colour is applied at once and no request starts.
        if (contentLoaded.element && colorsLoaded.element)
            checkCompletion(contentLoaded, colorsLoaded, error, self, key, color)

        if (!contentLoaded.element)
            // Each handler gets its own flag first and the other's flag second.
            brandKitContext.fetchAssetsWithoutPagination(BrandKitAssetType.CONTENT, activity,
                callback = ContentLoadedHandler(error, contentLoaded, colorsLoaded, self, key, color))

        if (!colorsLoaded.element)
            brandKitContext.fetchAssetsWithoutPagination(BrandKitAssetType.COLOR, activity,
                callback = ColorsLoadedHandler(error, colorsLoaded, contentLoaded, self, key, color))
    }

    override fun onEventMainThread(event: Event) {
        // Media picked for a placeholder slot comes back in the placeholder context; the base
        // class handles progress and uploads, the uploaded media is stored here.
        if (event.command == "cmdPhotoUploaded" && isPlaceholderSearchActive && event.flow in placeholderFlows &&
            event.payload == placeholderContext && isAdded) {
            flProgress?.visibility = View.GONE
            // The base class still sees the event afterwards, since super runs for every event.
            event.media?.let { uploadPlaceholderMedia(it) }
        }

        super.onEventMainThread(event)
    }

    /** Creates an asset of this screen's type from [media] and links it to [lastKey], deleting the asset it replaces. */
    private fun uploadPlaceholderMedia(media: Media) {
        // Without a slot key or an activity the upload is not stored.
        val key = lastKey ?: return
        val activity = fragmentActivity ?: return
        val type = assetType

        val asset: BrandKitAsset = when (type) {
            // Logo and icon screens make their own asset types; every other type becomes an image.
            BrandKitAssetType.LOGO -> BrandKitLogo().apply { source = media.url }
            BrandKitAssetType.ICON -> BrandKitIcon().apply { source = media.url }
            else -> BrandKitImage().apply { source = media.url }
        }
        // When an asset is already linked, the handler gets true and that asset; otherwise it gets
        // false and the new asset.
        val old = brandKitContext.findLatestContent(key)?.findResource<BrandKitAsset>(brandKitContext)

        // Progress shows at once here, with no delay.
        placeholdersHolder?.setProgressShown(true, true)

        FirestarterK<Any>(
            activity, type.buildEndpoint(brandKitContext.isCompany), asset.toJson().toRequestBody(), EnvironmentConfig.getApiUrl(),
            completion = UploadResponseHandler(type, old != null, self, key, old ?: asset)
        )
    }

    /** Full-width section row with a delayed progress indicator. */
    abstract inner class HeaderSectionViewHolder(v: View) : ItemRecyclerHolder(v) {
        /**
         * Position and item are ignored: a section row is drawn from the fragment's state alone.
         */
        final override fun bind(position: Int, item: T) = bindSection()

        // The adapter binds a holder that takes no clicks through onPositionChanged
        final override fun onPositionChanged(position: Int) = bindSection()

        /** Draws the section; also called again when its state changes. */
        abstract fun bindSection()

        val progressView: View = v.findViewById(R.id.progressBar)

        var progressShown = false
            set(value) {
                // Turning it off hides the view at once. Turning it on shows nothing by itself;
                // setProgressShown does that.
                field = value
                if (!value)
                    progressView.visibility = View.GONE
            }

        /** Shows the progress view if it is still wanted once the delay has passed. */
        open val delayedProgress: () -> Unit
            get() = {
                if (progressShown && isAdded)
                    progressView.visibility = View.VISIBLE
            }

        fun setProgressShown(shown: Boolean, immediately: Boolean) {
            progressShown = shown

            // With a delay, a request that ends within 300 ms sets progressShown to false before
            // delayedProgress runs, so the progress view never appears.
            if (shown) {
                if (immediately)
                    progressView.visibility = View.VISIBLE
                else
                    runDelayed(300L, delayedProgress)
            }
        }

        /**
         * The view is not attached, so the caller adds it itself.
         */
        fun inflate(layout: Int, parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
    }

    inner class PlaceholdersViewHolder(v: View) : HeaderSectionViewHolder(v) {
        val llPlaceholders: LinearLayout = v.findViewById(R.id.llPlaceholders)
        val bExpand: View = v.findViewById(R.id.bExpand)
        val bEdit: View = v.findViewById(R.id.bEdit)
        val bDone: View = v.findViewById(R.id.bDone)

        /** Slot views by placeholder key. */
        val views = LinkedHashMap<String, ViewGroup>()

        /**
         * A new holder starts collapsed and outside edit mode.
         */
        private var expanded = false
        private var editMode = false

        @Suppress("UNCHECKED_CAST")
        private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PlaceholdersViewHolder
            get() = this as BrandKitElementsWithPlaceholders<BrandKitAsset>.PlaceholdersViewHolder

        /**
         * PlaceholdersProgressAction replaces the base delayed action.
         */
        override val delayedProgress: () -> Unit
            get() = PlaceholdersProgressAction(holder, self)

        init {
            placeholdersHolder = this
            bExpand.setOnClickListener(ActionClickListener(this, 21))
            bDone.setOnClickListener(ViewClickDispatcher(this, 19))
            bEdit.setOnClickListener { setEditMode(true) }
        }

        override fun bindSection() {
            val keys = placeholderKeys(assetType)
            val shown = if (expanded) keys else keys.take(COLLAPSED_SLOTS)

            // The expand button shows only while some keys are hidden, so it disappears once the
            // row is expanded.
            bExpand.visibility = if (shown.size < keys.size) View.VISIBLE else View.GONE
            // Edit shows only on editable screens outside edit mode, and Done only in edit mode.
            bEdit.visibility = if (editable && !editMode) View.VISIBLE else View.GONE
            bDone.visibility = if (editMode) View.VISIBLE else View.GONE

            // The slots are rebuilt on every bind, and the map is refilled with the new views.
            llPlaceholders.removeAllViews()
            views.clear()

            for (key in shown) {
                val slot = inflate(R.layout.item_brand_kit_placeholder, llPlaceholders) as ViewGroup
                slot.findViewById<TextView>(R.id.tvName).text = key.toDisplayName()
                slot.setOnClickListener { onSlotClicked(slot, key) }
                slot.setOnLongClickListener(PlaceholderLongClickListener(self, holder, key))
                llPlaceholders.addView(slot)
                views[key] = slot
            }

            // Only the shown keys are requested; expanding rebinds the row and loads the rest.
            load(shown)
        }

        private fun load(keys: List<String>) {
            val activity = fragmentActivity ?: return
            setProgressShown(true, false)
            BrandKitContent.getAssets(keys, activity, brandKitContext, false, PlaceholdersUpdateAction(holder, self))
        }

        private fun onSlotClicked(slot: ViewGroup, key: String) {
            setProgressShown(true, false)

            // In edit mode the tap resolves the slot's content with the no-flow action, otherwise
            // with PlaceholdersPickAction; both get the key and the slot view.
            if (editMode)
                brandKitContext.withContent<BrandKitAsset>(key, activity, PlaceholdersPickActionNoFlow(holder, self, key, slot))
            else
                brandKitContext.withContent<BrandKitAsset>(key, activity, PlaceholdersPickAction(holder, self, key, slot))
        }

        /** Shows [asset] in [view], the slot of [key] (nothing for null), and returns it. */
        fun resolveItem(view: ViewGroup, key: String, asset: BrandKitAsset?): BrandKitAsset? {
            val image = view.findViewById<ImageView>(R.id.ivImage)
            val value = view.findViewById<TextView>(R.id.tvValue)

            // A colour slot shows the colour itself: the drawable is cleared so the background
            // shows through, with the hex code as text.
            if (asset is BrandKitColor) {
                image.setImageDrawable(null)
                image.setBackgroundColor(asset.color)
                value.text = asset.hexColor
            } else {
                // The background is cleared because showContent can redraw a slot that showed a
                // colour before.
                image.background = null
                loadPath(asset?.thumbUrl).fit().centerInside().into(image)
                value.text = asset?.name
            }

            // Activated marks a filled slot; a null asset leaves it plain.
            view.isActivated = asset != null
            return asset
        }

        fun updateItems(assets: Map<String, BrandKitAsset>) {
            setProgressShown(false, false)
            // An empty result hides the row on read-only screens; editable ones keep it so that
            // slots can be filled.
            itemView.visibility = if (assets.isEmpty() && !editable) View.GONE else View.VISIBLE
        }

        fun showContent(content: BrandKitContent) {
            setProgressShown(false, false)
            // A key whose slot is not shown, for example while the row is collapsed, is ignored.
            views[content.contentType]?.let { resolveItem(it, content.contentType, content.resource) }
        }

        /** A licensed asset was picked from the slot: it is marked and inserted. */
        fun applySelection(v: ViewGroup, key: String, asset: BrandKitAsset?) {
            // Only the slot of key that is also the view v is selected; all others are cleared.
            views.forEach { (k, slot) -> slot.isSelected = k == key && slot == v }
            // A null asset only updates the selection marks.
            asset?.let { selectItemWithFlow(it, mediaPickingFlow) }
        }

        /** Options of a filled slot, or the picker straight away for an empty one. */
        fun showEditor(v: ViewGroup, key: String, asset: BrandKitAsset?) {
            val activity = fragmentActivity ?: return

            // An empty slot opens the picker at once.
            if (asset == null) {
                edit(v, key, null)
                return
            }

            TintedPopupMenu(activity, v).apply {
                inflate(R.menu.brand_kit_element)
                // Renaming, deleting, background removal and design creation are taken out of the
                // slot's menu.
                menu.removeItem(R.id.edit_name)
                menu.removeItem(R.id.delete)
                menu.removeItem(R.id.remove_background)
                menu.removeItem(R.id.create_design)
                setOnMenuItemClickListener(UsageTrackingMenuListener(self, asset, holder, v, key))
            }.show()
        }

        /** Opens the picker that replaces the asset of [key]: the colour picker for colour keys, the photo picker otherwise. */
        fun edit(v: ViewGroup, key: String, asset: BrandKitAsset?) {
            val activity = fragmentActivity ?: return
            // Set before any picker opens, since both onActivityResult and cmdPhotoUploaded apply
            // their result to lastKey.
            lastKey = key

            // Colour keys are those of the colour screen, which all start with colour_. Other keys
            // open the photo picker with the first upload flow, or nothing when there is none. The
            // photo picker is started without a result; the upload comes back as a
            // cmdPhotoUploaded event whose payload is placeholderContext.
            if (key.startsWith("colour_"))
                // The picker opens with the slot's current colour, or null for an empty slot or a
                // resource that is not a colour.
                startActivityForResult(
                    FragmentArgs.createIntent(
                        activity, ColorPickerActivity::class.java,
                        "argDisableNoColorOption" to true,
                        "argShowBrandKitAndAddToRecent" to false,
                        "argBrandKitContext" to brandKitContext.ordinal,
                        "item" to (asset as? BrandKitColor)?.color
                    ),
                    REQUEST_PLACEHOLDER_COLOR
                )
            else placeholderFlows.firstOrNull()?.let { flow ->
                startActivity(
                    FragmentArgs.createIntent(
                        activity, PhotoPickerActivity::class.java,
                        "argMediaPickingFlow" to flow.name,
                        "argBrandKitContext" to placeholderContext.ordinal,
                        "item" to key
                    )
                )
            }
        }

        /**
         * Changing either state rebuilds the whole row and reloads its content.
         */
        fun setPlaceholdersExpanded(value: Boolean) {
            expanded = value
            bindSection()
        }

        fun setEditMode(enabled: Boolean) {
            editMode = enabled
            bindSection()
        }
    }

    inner class FieldsViewHolder(v: View) : HeaderSectionViewHolder(v) {
        val llFields: LinearLayout = v.findViewById(R.id.llFields)
        val bExpand: View = v.findViewById(R.id.bExpand)
        val bEdit: View = v.findViewById(R.id.bEdit)
        val bDone: View = v.findViewById(R.id.bDone)
        val tvError: TextView = v.findViewById(R.id.tvError)

        /** Field rows in display order, with the field each shows (null for an unused row). */
        val views = LinkedHashMap<ViewGroup, BrandKitField?>()

        /** The field of each shown row, for the row click listeners. */
        @JvmField
        val fieldViews = HashMap<View, BrandKitField>()

        private var expanded = false
        private var editMode = false

        @Suppress("UNCHECKED_CAST")
        private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder
            get() = this as BrandKitElementsWithPlaceholders<BrandKitAsset>.FieldsViewHolder

        /**
         * ProgressShownUpdater replaces the base delayed action.
         */
        override val delayedProgress: () -> Unit
            get() = ProgressShownUpdater(holder, self)

        init {
            fieldsHolder = this
            bExpand.setOnClickListener(ActionClickListener(this, 20))
            bDone.setOnClickListener(ViewClickDispatcher(this, 18))
            bEdit.setOnClickListener { setEditMode(true) }
        }

        override fun bindSection() {
            val keys = fieldKeys()
            // With n keys, the collapsed row shows min(4, n) rows; for example, 3 keys give 3 rows
            // and no expand button.
            val rows = if (expanded) keys.size else minOf(COLLAPSED_SLOTS, keys.size)

            bExpand.visibility = if (rows < keys.size) View.VISIBLE else View.GONE
            // Unlike the placeholders row, Edit shows outside edit mode even on screens that are
            // not editable.
            bEdit.visibility = if (!editMode) View.VISIBLE else View.GONE
            bDone.visibility = if (editMode) View.VISIBLE else View.GONE
            // Reapplies the fragment's error flag on every bind.
            showError(showErrors)

            llFields.removeAllViews()
            views.clear()
            fieldViews.clear()

            // Rows start hidden and empty; bindField fills and shows them later.
            repeat(rows) {
                val row = inflate(R.layout.item_brand_kit_field, llFields) as ViewGroup
                row.setOnClickListener(BrandKitFieldClickListener(holder, self))
                row.setOnLongClickListener(BrandKitFieldLongClickListener(holder, self))
                llFields.addView(row)
                views[row] = null
                row.visibility = View.GONE
            }

            load(keys)
        }

        /**
         * Category entries are left out; the rest give their keys in enum order.
         */
        private fun fieldKeys(): List<String> = BrandKitField.values().filter { !it.isCategory }.map { it.key }

        private fun load(keys: List<String>) {
            val activity = fragmentActivity ?: return
            setProgressShown(true, false)

            // filterValues keeps only TextAsset values, so the unchecked cast holds, and a null
            // map stays null.
            BrandKitContent.getAssets(keys, activity, brandKitContext, false) { assets ->
                @Suppress("UNCHECKED_CAST")
                DetailsUpdateHandler(holder, self)(assets?.filterValues { it is TextAsset } as Map<String, TextAsset>?)
            }
        }

        /** Shows [field] with its current value in [group], or hides the row for null. */
        fun bindField(group: ViewGroup, field: BrandKitField?) {
            views[group] = field
            // The row's old field is forgotten first, so a hidden row leaves no entry in
            // fieldViews.
            fieldViews.remove(group)

            if (field == null) {
                group.visibility = View.GONE
                return
            }

            fieldViews[group] = field
            group.visibility = View.VISIBLE
            // Activated marks the rows while in edit mode.
            group.isActivated = editMode
            group.findViewById<TextView>(R.id.tvTitle).text = field.title
            // The value shown is the field's cached one; no load happens here.
            group.findViewById<TextView>(R.id.tvContent).text = field.cachedValue
        }

        /** Loads the user's details, then runs [callback] with them; failures show the error row. */
        fun withUserDetails(showErrorOnlyIfVisible: Boolean, callback: (Map<String, List<String>>) -> Unit) {
            val activity = fragmentActivity ?: return
            setProgressShown(true, false)

            // A result with details goes to the callback wrapper. One without details goes to
            // UserDetailsHandler, which gets the showErrorOnlyIfVisible flag.
            activity.loadPlaceholders { result, details ->
                if (details != null)
                    UserDetailsCallbackWrapper(callback, holder)(result, details.mapValues { it.value.toList() })
                else
                    UserDetailsHandler(holder, showErrorOnlyIfVisible, self)(result)
            }
        }

        /** Runs [action] with the user's details, cached ones unless [refresh]. */
        fun runWithFields(refresh: Boolean, action: (Map<String, List<String>>) -> Unit) {
            val cached = com.dorderio.app.model.Cache.userDetails

            // Without refresh, cached details skip the request and its progress; with refresh, the
            // details are always loaded again and errors show whether or not the row is visible.
            if (!refresh && cached != null)
                action(cached.mapValues { it.value.toList() })
            else
                withUserDetails(false, action)
        }

        fun showError(shown: Boolean) {
            tvError.visibility = if (shown) View.VISIBLE else View.GONE
        }

        fun setExpanded(value: Boolean) {
            expanded = value
            bindSection()
        }

        fun setEditMode(enabled: Boolean) {
            editMode = enabled
            bindSection()
        }
    }

    inner class PalettesViewHolder(v: View) : HeaderSectionViewHolder(v) {
        val llPalettes: LinearLayout = v.findViewById(R.id.llPalettes)
        val bExpand: View = v.findViewById(R.id.bExpand)
        val bAddPalette: View = v.findViewById(R.id.bAddPalette)

        /** Colours are added and deleted here, the palette id of a colour picks its palette. */
        val endpoint: String get() = BrandKitAssetType.COLOR.buildEndpoint(brandKitContext.isCompany)

        private val paletteEndpoint: String get() = BrandKitAssetType.PALETTE.buildEndpoint(brandKitContext.isCompany)

        /** Palette and colour the colour picker was opened for; a null colour adds one. */
        @JvmField
        var editedPalette: BrandKitPalette? = null

        @JvmField
        var editedColor: BrandKitColor? = null

        /**
         * Only the first two palettes show until the row is expanded.
         */
        private var expanded = false

        @Suppress("UNCHECKED_CAST")
        private val holder: BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder
            get() = this as BrandKitElementsWithPlaceholders<BrandKitAsset>.PalettesViewHolder

        init {
            palettesHolder = this

            bExpand.setOnClickListener {
                // Collapsing only redraws. Expanding refetches every palette with refresh on and
                // leaves the result to PaletteSeeAllResultHandler.
                if (expanded)
                    setExpanded(false)
                else {
                    setProgressShown(true, false)
                    brandKitContext.fetchAssetsWithoutPagination(BrandKitAssetType.PALETTE, activity, refresh = true,
                        callback = PaletteSeeAllResultHandler(holder, self))
                }
            }

            bAddPalette.setOnClickListener {
                // The name dialog passes its result to PaletteSeeAllNameHandler; nothing opens
                // without an activity.
                activity?.showEditTextDialog(
                    getString(R.string.add_new_palette), getString(R.string.name), null, null,
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS, null, PaletteSeeAllNameHandler(holder, self)
                )
            }
        }

        override fun bindSection() {
            // Only editable screens can add palettes.
            bAddPalette.visibility = if (editable) View.VISIBLE else View.GONE

            // Missing palettes or loose colours trigger a reload, while whatever is cached is
            // drawn at once below.
            if (getBrandKitPalettes(brandKitContext) == null || getBrandKitSections(brandKitContext) == null)
                load()

            showPalettes()
        }

        private fun load() {
            val error = Ref.BooleanRef()
            val palettesLoaded = Ref.BooleanRef()
            val colorsLoaded = Ref.BooleanRef()

            setProgressShown(true, false)
            // Both requests run in parallel. Each handler receives its own flag first and the
            // other's second, and checkLoaded joins them.
            brandKitContext.fetchAssetsWithoutPagination(BrandKitAssetType.PALETTE, activity,
                callback = PalettesUpdatePalettesLoaded(error, palettesLoaded, colorsLoaded, holder, self))
            brandKitContext.fetchAssetsWithoutPagination(BrandKitAssetType.COLOR, activity,
                callback = PalettesUpdateColorsLoaded(error, colorsLoaded, palettesLoaded, holder, self))
        }

        fun checkLoaded(colorsLoaded: Ref.BooleanRef, palettesLoaded: Ref.BooleanRef, error: Ref.BooleanRef,
                        placeholders: BrandKitElementsWithPlaceholders<BrandKitAsset>) {
            // Returns until both flags are set, so only the last load to finish redraws the row or
            // reports the error.
            if (!colorsLoaded.element || !palettesLoaded.element)
                return

            // Progress is hidden before either outcome.
            setProgressShown(false, false)

            if (error.element)
                placeholders.onRequestFailed(false)
            else
                refreshList()
        }

        /** Redraws the palettes after a change to them. */
        fun refreshList() {
            setProgressShown(false, false)
            showPalettes()
        }

        /** Redraws the palettes after a colour changed. */
        fun updateView() {
            setProgressShown(false, false)
            showPalettes()
        }

        fun setExpanded(value: Boolean) {
            expanded = value
            // The expand arrow turns 180 degrees while the row is expanded.
            bExpand.rotation = if (value) 180f else 0f
            showPalettes()
        }

        private fun showPalettes() {
            // The whole list is rebuilt from the caches on every call.
            llPalettes.removeAllViews()

            // The loose colours come first, as a palette without id.
            getBrandKitSections(brandKitContext)?.let { showPalette(null, it) }

            // Example: with five palettes, the collapsed row shows the first two and the expand
            // button, and the expanded row shows all five. Two or fewer palettes hide the button.
            val palettes = getBrandKitPalettes(brandKitContext).orEmpty()
            (if (expanded) palettes else palettes.take(2)).forEach { showPalette(it, it.colors) }

            bExpand.visibility = if (palettes.size > 2) View.VISIBLE else View.GONE
        }

        private fun showPalette(palette: BrandKitPalette?, colors: List<BrandKitColor>) {
            val row = inflate(R.layout.item_brand_kit_palette_row, llPalettes) as ViewGroup
            val llName: ViewGroup = row.findViewById(R.id.llName)
            val tvName: TextView = row.findViewById(R.id.tvName)
            val etName: EditTextWithOnBack = row.findViewById(R.id.etName)
            val bMore: ImageView = row.findViewById(R.id.bMore)
            val llColors: LinearLayout = row.findViewById(R.id.llColors)

            // The loose colours row has no palette and takes the brand kit colours title.
            tvName.text = palette?.name ?: getString(R.string.brand_kit_colors)
            etName.visibility = View.GONE

            // Only saved palettes on editable screens get the menu and renaming; the loose colours
            // row never does.
            if (palette != null && editable) {
                // There is one edit-mode flag per row, shared by the menu, back-key, focus and
                // done handling so that they agree on the row's state.
                val editMode = Ref.BooleanRef()
                bMore.setOnClickListener(PaletteMenuClickListener(llName, bMore, tvName, brandKitContext, holder, self, palette, etName, paletteEndpoint, editMode))
                etName.setOnEditTextImeBackListener(EditNameListener(llName, bMore, tvName, self, etName, editMode))
                etName.onFocusChangeListener = PaletteNameFocusListener(etName, palette, holder, self, paletteEndpoint, brandKitContext)
                // Done on the keyboard leaves edit mode and consumes the action; other actions are
                // left to the default handling.
                etName.setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        PaletteSetupEditHandler(llName, bMore, tvName, self, etName, editMode)()
                        true
                    } else
                        false
                }
            } else
                bMore.visibility = View.GONE

            colors.forEachIndexed { index, color ->
                val swatch = inflate(R.layout.item_brand_kit_palette_color, llColors)
                swatch.findViewById<ImageView>(R.id.ivColor).setColorFilter(color.color)
                // Each swatch gets its colour, its palette (null for loose colours) and its index
                // in the row.
                swatch.setOnClickListener(PaletteColorClickListener(holder, self, color, palette, index))
                llColors.addView(swatch)
            }

            // The add swatch has no colour and the index colors.size, one past the last swatch.
            if (editable) {
                val add = inflate(R.layout.item_brand_kit_palette_color, llColors)
                add.findViewById<ImageView>(R.id.ivColor).setImageResource(R.drawable.ic_add_24dp)
                add.setOnClickListener(PaletteColorClickListener(holder, self, null, palette, colors.size))
                llColors.addView(add)
            }

            llPalettes.addView(row)
        }

        /** Result of the colour picker opened for [editedColor] of [editedPalette]. */
        fun onColorPicked(color: Int) {
            val activity = fragmentActivity ?: return
            val palette = editedPalette
            val edited = editedColor

            setProgressShown(true, false)

            // No edited colour means a new one, posted with newColorName and the palette's id, or
            // 0 for the loose colours row.
            if (edited == null) {
                val newColor = BrandKitColor()
                newColor.setColorCode(color)
                newColor.name = newColorName
                newColor.paletteId = palette?.paletteId ?: 0L

                FirestarterK<Any>(
                    activity, endpoint, newColor.toJson().toRequestBody(), EnvironmentConfig.getApiUrl(),
                    completion = PaletteAddHandler(palette, self, holder)
                )
            } else {
                // An edited colour is patched from a clone at its own id.
                val clone = edited.clone()
                clone.setColorCode(color)

                FirestarterK<Any>(
                    activity, "$endpoint/${edited.id}", clone.toJson().toRequestBody(), EnvironmentConfig.getApiUrl(),
                    method = MethodType.PATCH,
                    completion = PalettesUpdateResponse(edited, clone, holder, self)
                )
            }
        }
    }

    /** The company logos, first page, offered for insertion on the editor's icons screen. */
    inner class LogosOrIconsViewHolder(v: View) : HeaderSectionViewHolder(v) {
        val llLogos: LinearLayout = v.findViewById(R.id.llLogos)

        init {
            logosHolder = this
        }

        override fun bindSection() {
            // Loads only when the logos map has no entry under 0L; whatever is cached there is
            // drawn either way.
            if (getBrandKitLogos(brandKitContext)[0L] == null)
                load()

            showLogos()
        }

        private fun load() {
            val activity = fragmentActivity ?: return
            val error = Ref.BooleanRef()
            val foldersLoaded = Ref.BooleanRef()
            val logosLoaded = Ref.BooleanRef()
            val assets = mutableMapOf<BrandKitAssetType, MutableList<BrandKitImage>?>()
            // Asks for up to 100 logos, starting at 0.
            val logosEndpoint = "${BrandKitAssetType.LOGO.buildEndpoint(brandKitContext.isCompany)}?limit=100&first=0"

            setProgressShown(true, false)

            // This page request and the fetch below run together. Both handlers share the same
            // flags, error and assets map, and checkLoadingComplete joins them.
            FirestarterK<Any>(
                activity, logosEndpoint, null, EnvironmentConfig.getApiUrl(),
                completion = LogosPageLoadedHandler(logosEndpoint, error, logosLoaded, self, foldersLoaded, this, assets)
            )
            brandKitContext.fetchAssetsWithoutPagination(BrandKitAssetType.LOGO, activity,
                callback = LogoAssetsLoadedHandler(this, self, assets, error, foldersLoaded, logosLoaded))
        }

        fun checkLoadingComplete(
            placeholders: BrandKitElementsWithPlaceholders<*>,
            assets: MutableMap<BrandKitAssetType, MutableList<BrandKitImage>?>,
            foldersLoaded: Ref.BooleanRef,
            logosLoaded: Ref.BooleanRef,
            error: Ref.BooleanRef
        ) {
            // Returns until both flags are set, so the last request to finish decides the outcome.
            if (!foldersLoaded.element || !logosLoaded.element)
                return

            setProgressShown(false, false)

            if (error.element)
                placeholders.onRequestFailed(false)
            else
                showLogos()
        }

        fun showLogos() {
            llLogos.removeAllViews()

            val logos = getBrandKitLogos(brandKitContext)[0L].orEmpty()
            // With no logos the whole row is hidden.
            itemView.visibility = if (logos.isEmpty()) View.GONE else View.VISIBLE

            logos.forEach { logo ->
                val cell = inflate(R.layout.item_brand_kit_logo_small, llLogos)
                loadPath(logo.thumbUrl).fit().centerInside().into(cell.findViewById<ImageView>(R.id.ivImage))
                cell.contentDescription = logo.name
                // A tap inserts the logo through the screen's media picking flow.
                cell.setOnClickListener { selectItemWithFlow(logo, mediaPickingFlow) }
                llLogos.addView(cell)
            }
        }
    }
}
