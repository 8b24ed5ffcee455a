/*
 * Shows brand-kit icons as a list built on BrandKitElementsWithPlaceholders. Loaded items are kept
 * in brandKitIconCache under brandKitContext and dataKey. The tiles and layouts shown depend on
 * whether the user is in the editor, is restricted, has a search query, and holds the logo_add and
 * icon_add permissions. An add tile leads to setFolder, which opens PhotoPickerActivity with the
 * icon flow. The uploaded media then comes back through onPhotoUploaded and becomes a new
 * BrandKitIcon.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import app.model.BrandKitIcon
import helpers.IntentFactory as Helpers
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.fragments.ViewClickDispatcher
import com.dorderio.app.model.Media
import com.dorderio.app.model.brandKitIconCache
import com.dorderio.app.utilities.hasPermission
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import org.json.JSONObject

class BrandKitIcons : BrandKitElementsWithPlaceholders<BrandKitIcon>() {
    override val screen = Screen.BRAND_KIT_ICONS

    /**
     * The add-style empty layout is used only when the list is editable and no search query is
     * active. Otherwise the plain empty layout is shown.
     */
    override val emptyLayoutId get() =
        if (editable && query.isEmpty()) R.layout.item_brand_kit_icon_empty
        else R.layout.item_empty
    /**
     * Gives -5 for the icon empty layout and -4 otherwise. createEmptyItemHolder depends on this
     * split.
     */
    override val emptyViewType get() =
        -4 - (if (emptyLayoutId == R.layout.item_brand_kit_icon_empty) 1 else 0)

    override val emptyFlows = listOf(MediaPickingFlow.LIBRARY_ICON)
    override val fallbackFlows = listOf(MediaPickingFlow.LIBRARY_LOGO, MediaPickingFlow.LIBRARY_ICON)
    override val assetType get() = BrandKitAssetType.ICON
    override val cachedItems: MutableList<BrandKitIcon>? get() = brandKitIconCache(brandKitContext)[dataKey]
    override fun saveItems(icons: ArrayList<BrandKitIcon>?) {
        // A null list removes the cache entry for dataKey rather than storing null.
        if (icons != null) brandKitIconCache(brandKitContext)[dataKey] = icons else brandKitIconCache(brandKitContext).remove(dataKey)
    }

    /**
     * Add tiles are offered only outside the editor, for unrestricted contexts, and while no
     * search query is active.
     */
    override val isAddAllowed get() = !brandKitContext.isEditor && !brandKitContext.isRestricted() && query.isEmpty()

    val isIconAddMissing: Boolean
        get() = !hasPermission("icon_add")

    /**
     * Add tiles before the list: 2 when logo and icon adds are both permitted and logos are
     * supported, 1 when either permission exists. For example, with add allowed, logo support and
     * both permissions, this gives 2.
     */
    override val addItemCount get() =
        (if (isAddAllowed) {
            when {
                brandKitContext.supportsLogo() && hasPermission("logo_add") &&
                        hasPermission("icon_add") -> 2
                hasPermission("logo_add") || hasPermission("icon_add") -> 1
                else -> 0
            }
        } else {
            // When adding is not allowed, no add tiles are counted, whatever the permissions.
            0
        })

    /**
     * Counts one extra row only when there are items. For example, 3 items give 4 and 0 items give
     * 0.
     */
    val itemCountWithAdd: Int get() {
        val i = itemCount

        return if (i > 0)
            i + 1
        else
            i
    }

    /**
     * The range Int.MIN_VALUE until -4 excludes -4. So view type -5 (the icon empty layout) gets
     * an AddIconViewHolder and -4 gets a plain EmptyRecyclerHolder.
     */
    override fun createEmptyItemHolder(layout: Int, v: View): ItemRecyclerHolder {
        return when (layout) {
            in Int.MIN_VALUE until -4 ->
                AddIconViewHolder(v)
            else ->
                EmptyRecyclerHolder(v)
        }
    }

    inner class AddIconViewHolder(v: View) : ItemRecyclerHolder(v) {
        init {
            // A click anywhere on the empty tile is dispatched to this fragment with code 20.
            v.setOnClickListener(ViewClickDispatcher(this@BrandKitIcons, 20))
        }
    }

    override fun getLayoutRes(type: Int): Int {
        return when (type) {
            -2 ->
                super.getLayoutRes(type)
            // Type 0 is a normal icon tile. Its edit variant is used only when the list is
            // editable and inside the editor.
            0 ->
                if (editable && brandKitContext.isEditor)
                    R.layout.item_brand_kit_logo_edit
                else
                    R.layout.item_brand_kit_logo
            // Types 1 and 2 are the image-add and svg-add tiles. Each uses its editor variant
            // inside the editor.
            1 ->
                if (brandKitContext.isEditor)
                    R.layout.item_brand_kit_image_add_edit
                else
                    R.layout.item_brand_kit_image_add
            2 ->
                if (brandKitContext.isEditor)
                    R.layout.item_brand_kit_svg_add_edit
                else
                    R.layout.item_brand_kit_svg_add
            else ->
                super.getLayoutRes(type)
        }
    }

    fun itemTypeAt(position: Int): Int {
        // The conditions are tried in order. With logo support, add allowed and both permissions,
        // position 0 gives 20 and position 1 gives 21. With logo support and only icon_add,
        // position 0 gives 21. Without logo support, either permission gives 22 at position 0.
        // Every other position gives -2.
        return if (brandKitContext.supportsLogo() && isAddAllowed && hasPermission("icon_add") && position == if (hasPermission("logo_add")) 1 else 0)
            21
        else if (brandKitContext.supportsLogo() && isAddAllowed && hasPermission("logo_add") && position == 0)
            20
        else if (isAddAllowed &&
                (hasPermission("logo_add") || hasPermission("icon_add")) &&
                position == 0)
            22
        else
            -2
    }

    override fun parseItem(item: JSONObject) = BrandKitIcon(item)

    override fun newItemWithNames(value: String) = BrandKitIcon(value)

    override fun cloneItem(item: BrandKitIcon) = item.clone()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The icon flow is set only as a default, so a flow set before onCreate is kept.
        if (mediaPickingFlow == null)
            mediaPickingFlow = MediaPickingFlow.LIBRARY_ICON
    }

    inner class ViewHolder(v: View) : NamedElementViewHolder(v, true) {
        val ivImage: ImageView = v.findViewById(R.id.ivImage)
        /**
         * The thumbnail padding is 8dp in the editor and 4dp elsewhere, converted to pixels once
         * per holder.
         */
        val iconSize = ThemeUtils.dpToPxInt(if (brandKitContext.isEditor) 8 else 4)

        override fun bind(position: Int, item: BrandKitIcon) {
            super.bind(position, item)

            // The thumbnail load is deferred through onLaidOut until the row is laid out.
            onLaidOut(position, ThumbnailBindAction(this, ivImage, item.thumbUrl, iconSize, position))
        }
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<BrandKitIcon> {
        return when (viewType) {
            0 ->
                ViewHolder(v)
            else ->
                super.createViewHolder(viewType, v)
        }
    }

    override fun setFolder(type: String, assetType: BrandKitAssetType) {
        // An ADD_EXTRA tile checks access under "SVG Icon". Every other type uses screenName,
        // which throws if it is null.
        val label = if (type == "ADD_EXTRA") "SVG Icon" else screenName!!
        if (checkAccess(label)) {
            // The flow extra is "LIBRARY_ICON" in all cases. The assetType argument is not used
            // here.
            val pairs = arrayOf<Pair<String, Any?>>(
                "argMediaPickingFlow" to "LIBRARY_ICON",
                "argBrandKitContext" to brandKitContext.ordinal,
                "item" to type
            )
            startActivity(activity?.let { Helpers.createIntent(it, PhotoPickerActivity::class.java, *pairs) })
        }
    }

    override fun onPhotoUploaded(flow: MediaPickingFlow, media: Media) {
        // The picking flow is ignored, and the new icon takes only the uploaded media url as its
        // source.
        addItem(BrandKitIcon()) { icon -> icon.source = media.url }
    }
}
