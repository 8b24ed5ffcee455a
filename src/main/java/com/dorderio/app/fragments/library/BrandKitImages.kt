/*
 * Shows brand-kit images and backgrounds as a list over BrandKitElements, caching them in
 * brandKitImageCache under brandKitContext and dataKey. The pickingFlow value, which can come from
 * the fragment arguments, decides three things: whether items can be edited, which flow the photo
 * picker is opened with, and how both picked and uploaded items are tagged. Background removal
 * posts the item's source to a configurable endpoint and hands the reply to
 * RemoveBackgroundAction.
 */
package com.dorderio.app.fragments.library

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.fragments.BrandKitClickListener
import helpers.IntentFactory as Helpers
import app.resources.EnvironmentConfig
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.PhotoPickerActivity
import com.dorderio.app.model.BrandKitImage
import com.dorderio.app.model.Media
import com.dorderio.app.model.brandKitImageCache
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.companyId
import com.dorderio.app.utilities.isBackgroundRemoverEnabled
import com.dorderio.app.utilities.isImageEditingBlocked
import com.dorderio.app.utilities.prepareScreen
import com.dorderio.app.utilities.toJsonBody
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.enumName
import com.dorderio.core.util.optStringOrDefault
import org.json.JSONObject

class BrandKitImages : BrandKitElements<BrandKitImage>() {
    override val screen = Screen.BRAND_KIT_IMAGES

    /**
     * The add-style empty layout is used only when the list is editable and no search query is
     * active.
     */
    override val emptyLayoutId get() =
        if (editable && query.isEmpty()) R.layout.item_brand_kit_image_empty
        else R.layout.item_empty
    /**
     * Gives -5 for the image empty layout and -4 otherwise. createEmptyItemHolder turns -5 into an
     * AddImageViewHolder.
     */
    override val emptyViewType get() =
        -4 - (if (emptyLayoutId == R.layout.item_brand_kit_image_empty) 1 else 0)

    override val emptyFlows = listOf(MediaPickingFlow.LIBRARY_IMAGE, MediaPickingFlow.LIBRARY_BACKGROUND)
    override val assetType get() = BrandKitAssetType.IMAGE
    override val cachedItems: MutableList<BrandKitImage>? get() = brandKitImageCache(brandKitContext)[dataKey]
    override fun saveItems(images: ArrayList<BrandKitImage>?) {
        // A null list removes the cache entry instead of storing null.
        if (images != null) brandKitImageCache(brandKitContext)[dataKey] = images else brandKitImageCache(brandKitContext).remove(dataKey)
    }

    val itemCountWithAdd: Int get() = 0

    override fun createEmptyItemHolder(layout: Int, v: View) =
        when (layout) {
            in Int.MIN_VALUE until -4 ->
                AddImageViewHolder(v)
            else ->
                EmptyRecyclerHolder(v)
        }

    inner class AddImageViewHolder(v: View) : ItemRecyclerHolder(v) {
        init {
            // A click on the empty tile goes to this fragment through BrandKitClickListener with
            // code 1.
            v.setOnClickListener(BrandKitClickListener(this@BrandKitImages, 1))
        }
    }

    override fun parseItem(item: JSONObject) = BrandKitImage(item)

    override fun newItemWithNames(value: String) = BrandKitImage(value)

    /**
     * The id is put back into the JSON explicitly, so the copy carries the same id as the
     * original.
     */
    override fun cloneItem(item: BrandKitImage) = BrandKitImage(item.toJson().put("id", item.id))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (FragmentUtils.requireArgs(this).containsKey("argMediaPickingFlow"))
            // The flow name must match a MediaPickingFlow constant, or valueOf throws. A null
            // value for the present key makes the non-null assertion throw.
            pickingFlow = MediaPickingFlow.valueOf(FragmentUtils.requireArgs(this).getString("argMediaPickingFlow")!!)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        super.onCreateView(savedInstanceState)

        activity.prepareScreen()
    }

    inner class ViewHolder(v: View) : NamedElementViewHolder(v, true) {
        val ivImage: ImageView = v.findViewById(R.id.ivImage)
        /**
         * The thumbnail padding is 8dp in the editor and 4dp elsewhere, converted to pixels.
         */
        val iconSize = ThemeUtils.dpToPxInt(if (brandKitContext.isEditor) 8 else 4)

        override fun bind(position: Int, item: BrandKitImage) {
            super.bind(position, item)

            onLaidOut(position, ThumbnailBindAction(this, ivImage, item.thumbUrl, iconSize, position))
        }
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<BrandKitImage> {
        return when (viewType) {
            0 ->
                ViewHolder(v)
            else ->
                super.createViewHolder(viewType, v)
        }
    }

    override fun getLayoutRes(type: Int): Int {
        return when (type) {
            -2 ->
                super.getLayoutRes(type)
            // Type 0 is an image tile and uses the edit layout only when editable in the editor.
            // Type 1 is the add tile.
            0 ->
                if (editable && brandKitContext.isEditor)
                    R.layout.item_brand_kit_image_edit
                else
                    R.layout.item_brand_kit_image
            1 ->
                if (brandKitContext.isEditor)
                    R.layout.item_brand_kit_image_add_edit
                else
                    R.layout.item_brand_kit_image_add
            else ->
                super.getLayoutRes(type)
        }
    }

    /**
     * Defaults to LIBRARY_IMAGE unless onCreate finds an argMediaPickingFlow argument.
     */
    var pickingFlow: MediaPickingFlow = MediaPickingFlow.LIBRARY_IMAGE

    /**
     * Editing is offered only in the plain image flow and only when image editing is not blocked.
     */
    override fun canEditItem(item: BrandKitImage) =
        pickingFlow == MediaPickingFlow.LIBRARY_IMAGE && !isImageEditingBlocked()

    override fun canRemoveBackground(item: BrandKitImage): Boolean =
        item.source?.endsWith("_bgr.png") == false && editable && isBackgroundRemoverEnabled() &&
                Dorderio.config?.optJSONObject("element")
                    ?.optBoolean(item.type.lowercase() + ".remove_background", true) == true

    override fun setFolder(type: String, assetType: BrandKitAssetType) {
        if (checkAccess()) {
            val pairs = arrayOf<Pair<String, Any?>>(
                "argMediaPickingFlow" to if (pickingFlow == MediaPickingFlow.LIBRARY_BACKGROUND) pickingFlow.name else "LIBRARY_IMAGE",
                "argBrandKitContext" to brandKitContext.ordinal,
                "item" to type
            )
            startActivity(activity?.let { Helpers.createIntent(it, PhotoPickerActivity::class.java, *pairs) })
        }
    }

    override fun onRemoveBackground(item: BrandKitImage) {
        showProgress(R.string.this_may_take_a_while)
        // The upload progress bar is switched to indeterminate because the request reports no
        // progress.
        view?.findViewById<com.dorderio.core.view.ProgressBar>(R.id.progressBarUpload)?.isIndeterminate = true
        view?.findViewById<FrameLayout>(R.id.flProgress)?.visibility = View.VISIBLE
        // The remote config may override the endpoint; a '%' placeholder takes the company id
        val endpoint = Dorderio.config?.optJSONObject("background_remover")
            ?.let { optStringOrDefault("endpoint", null, it) } ?: "brand/companies/%s/background-removal"
        // The default endpoint contains "%s", so the company id is formatted into it. An override
        // without '%' is used as is.
        val path = if (endpoint.contains('%')) endpoint.format(companyId()) else endpoint
        // The request body is {"image": source}, sent against the API url. The non-null assertion
        // holds when canRemoveBackground has been checked first, since that returns false for a
        // null source.
        FirestarterK<Any?>(
            activity, path, toJsonBody(JSONObject().put("image", item.source!!)), EnvironmentConfig.getApiUrl(),
            completion = RemoveBackgroundAction(this, item)
        )
    }

    override fun onPhotoUploaded(flow: MediaPickingFlow, media: Media) {
        addItem(BrandKitImage()) { image ->
            image.source = media.url
            // A photo picked as a background is stored as one.
            image.imageType = if (flow == MediaPickingFlow.LIBRARY_BACKGROUND) BrandKitImage.Type.BACKGROUND else BrandKitImage.Type.IMAGE
        }
    }

    override fun onItemClick(position: Int, v: View) {
        val item = items[position]
        // Clicking an item selects it together with the current picking flow, so the caller knows
        // whether it was picked as an image or a background; the add tiles add one.
        if (item.type == "ADD" || item.type == "ADD_EXTRA")
            // Both add tile types start the picker instead of selecting anything.
            setFolder(item.type)
        else
            selectItemWithFlow(item, pickingFlow)
    }

    val isSwipeRefreshEnabledUnused: Boolean
        get() = true }
