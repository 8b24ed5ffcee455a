package com.dorderio.app.fragments.tour

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import analytics.Analytics
import app.listeners2.MultiActionClickListener
import app.model.BrandKitAsset
import app.resources.EnvironmentConfig
import app.setup.SetupFlowDialog
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BrandKitContent
import com.dorderio.app.model.getBrandKitItems
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.toRequestBody
import com.dorderio.certificates.R
import com.dorderio.core.util.setVisibilityAnimated
import com.dorderio.core.util.toast
import org.json.JSONObject

/**
 * Setup screen that links brand kit assets to placeholder keys ("colour_primary", "logo_white_colour"
 * ...). Each key has a slot view, found by the id paired with it; a tap on the slot opens the
 * subclass's picker, and the picked asset is stored as the content for that key.
 */
abstract class PlaceholderAssetSetup<T : BrandKitAsset>(vararg pairs: Pair<String, Int>) : SetupFlowDialog() {
    /** Slot view id by placeholder key, in display order. */
    val slotIds: Map<String, Int> = linkedMapOf(*pairs)

    /**
     * Every setup screen works on the placeholders context, whatever context the library uses.
     */
    val brandKitContext: BrandKitContext get() = BrandKitContext.placeholdersContext

    /** The key whose slot was tapped last; picker results are stored under it. */
    var editedKey: String? = null

    val progressView: View? get() = view?.findViewById(R.id.progressMain)

    /** Short description of the asset for analytics, e.g. "vector" or a hex colour. */
    abstract fun getAssetValue(asset: T): String?

    /** A slot was tapped: opens the picker for [key], starting from its current asset. */
    abstract fun onAssetBound(holder: ViewGroup, key: String, item: T?)

    /** Shows [item] (or the empty state) in the slot of [key]. */
    abstract fun bindPlaceholder(vItem: ViewGroup, key: String, item: T?)

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        // Restoring the key lets a picker result that arrives after recreation still land on the
        // slot that was tapped.
        savedInstanceState?.getString("argEditedKey")?.let { editedKey = it }

        // Each slot sends its taps as action 4 with its key. A slot missing from the layout gets
        // no listener.
        slotIds.forEach { (key, id) ->
            slotView(key)?.setOnClickListener(MultiActionClickListener(this, key, 4))
        }

        loadAssets()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        editedKey?.let { outState.putString("argEditedKey", it) }
    }

    /**
     * Null for a null or unknown key, or before the view exists.
     */
    fun slotView(key: String?): ViewGroup? = slotIds[key]?.let { view?.findViewById<ViewGroup>(it) }

    /** Binds every slot to the asset its key currently points at. */
    fun loadAssets() {
        val activity = activity ?: return

        progressView?.setVisibilityAnimated(View.VISIBLE)

        // One request covers every key.
        BrandKitContent.getAssets(slotIds.keys, activity, brandKitContext, false) { assets ->
            progressView?.setVisibilityAnimated(View.GONE)

            // On failure the slots are still bound with null and show their empty state.
            if (assets == null)
                showErrorToast()

            @Suppress("UNCHECKED_CAST")
            slotIds.keys.forEach { key -> slotView(key)?.let { bindPlaceholder(it, key, assets?.get(key) as T?) } }
        }
    }

    fun currentAsset(key: String): T? {
        @Suppress("UNCHECKED_CAST")
        return brandKitContext.findLatestContent(key)?.findResource<BrandKitAsset>(brandKitContext) as T?
    }

    fun showErrorToast() {
        toast(R.string.unfortunately_an_error_has_occurred_please_try_again_etc)
    }

    /** Creates [asset] in the brand kit first, then links it to [key]. */
    fun addNewAsset(asset: T, key: String?) {
        // A type that does not parse stops here with a toast, and nothing is sent.
        val type = BrandKitAssetType.parse(asset.type) ?: return showErrorToast()

        progressView?.setVisibilityAnimated(View.VISIBLE)

        FirestarterK<JSONObject>(
            activity,
            type.buildEndpoint(brandKitContext.isCompany),
            asset.toJson().toRequestBody(),
            EnvironmentConfig.getApiUrl(),
            completion = { result ->
                @Suppress("UNCHECKED_CAST")
                val created = result.result?.let { type.createAsset(it, true) } as T?

                if (created != null) {
                    // The asset is cached in the brand kit first. With a null key the link step
                    // returns at once, and the asset only joins the brand kit.
                    created.addToContext(brandKitContext, created.folderId, true)
                    updateOrAddAsset(created, key)
                } else {
                    progressView?.setVisibilityAnimated(View.GONE)
                    showErrorToast()
                }
            }
        )
    }

    /**
     * Points the content of [key] at [asset]: the latest content for the key is patched, or new
     * content is created when the key has none yet.
     */
    fun updateOrAddAsset(asset: T, key: String?) {
        if (key == null)
            return

        val existing = brandKitContext.findLatestContent(key)
        // The clone is what gets sent, so the cached content changes only after the server
        // accepts. New content is created with the key as its contentType.
        val content = existing?.clone() ?: BrandKitContent().apply { contentType = key }
        content.setResource(asset)

        progressView?.setVisibilityAnimated(View.VISIBLE)
        // A null asset value is logged as an empty string.
        Analytics.logEvent("Set placeholder", mapOf("key" to key, "value" to getAssetValue(asset).orEmpty()))

        val endpoint = BrandKitAssetType.CONTENT.buildEndpoint(brandKitContext.isCompany)

        // Existing content is patched at its own id; otherwise new content is posted to the
        // collection.
        FirestarterK<JSONObject>(
            activity,
            if (existing != null) "$endpoint/${existing.id}" else endpoint,
            content.toJson().toRequestBody(),
            EnvironmentConfig.getApiUrl(),
            method = if (existing != null) MethodType.PATCH else MethodType.POST,
            completion = { result ->
                progressView?.setVisibilityAnimated(View.GONE)

                val json = result.result

                if (json != null) {
                    // The cache is updated only on success. New content goes to the front of the
                    // cached list.
                    if (existing != null)
                        existing.setResource(asset)
                    else
                        brandKitContext.getBrandKitItems()?.add(0, BrandKitContent(json).apply { setResource(asset) })

                    slotView(key)?.let { bindPlaceholder(it, key, asset) }
                } else
                    showErrorToast()
            }
        )
    }

    companion object {
        /** Slot click, wired through MultiActionClickListener action 4. */
        @JvmStatic
        fun onAssetClicked(view: View, setup: PlaceholderAssetSetup<*>, key: String) {
            setup.onSlotClicked(view as ViewGroup, key)
        }
    }

    private fun onSlotClicked(slot: ViewGroup, key: String) {
        // The key is stored before the picker opens, so the picked asset is saved under this slot.
        editedKey = key
        onAssetBound(slot, key, currentAsset(key))
    }
}
