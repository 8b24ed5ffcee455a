/*
 * Provides an abstract paginated grid of Media items that, when one is tapped, logs the choice to
 * analytics, may finish or hand off to the host activity, and posts an Event describing the
 * selection. Its settings come from the fragment arguments read in onCreate. The loaded items are
 * stored in a companion map when state is saved, and they are served back through cache only after
 * the fragment is recreated from saved state. View types 11 and 12 select the locked and unlocked
 * layouts, and the view holder fills the price or plan label before loading the thumbnail once the
 * row is laid out.
 */
package com.dorderio.app.fragments.create

import app.billing2.AnalyticsLogger
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorderio.app.activity.MediaPickingFlow
import com.dorderio.app.activity.main.EditorActivity
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.Event
import com.dorderio.app.model.Media
import com.dorderio.app.utilities.hasPaidPlan
import com.dorderio.app.utilities.useAsset
import com.dorderio.certificates.R
import com.dorderio.core.activity.DrawerActivity
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.util.upperCaseFirst
import com.dorderio.core.util.loadPath
import com.dorderio.core.util.toLowerUs
import ui.args
import extensions.instanceTag
import app.editor.PaginatedScrollLockFragment
import app.util.ThemeUtils

abstract class MediaPicker : PaginatedScrollLockFragment<Media>() {
    companion object {
        /**
         * Keyed by screenName and shared by every instance; entries are written on save and never
         * removed here, so a later instance with the same screenName reads the last list saved
         * under it.
         */
        val savedItems = LinkedHashMap<String, List<Media>>()
    }

    var fromSavedState = false
    var mediaPickingFlow = MediaPickingFlow.EDITOR_IMAGE
    var brandKitContext: BrandKitContext? = null
    var addOwnElements = false

    /**
     * Empty unless onCreate saw a non-null saved state, so a freshly created picker never reuses a
     * stored list.
     */
    override val cache: List<Media>
        get() = (if (fromSavedState) savedItems[screenName] else null).orEmpty()

    /**
     * True only for the four editor flows and only while the host is an EditorActivity; an editor
     * flow under any other activity counts as non-editor.
     */
    val isEditorFlow: Boolean
        get() = (mediaPickingFlow == MediaPickingFlow.EDITOR_IMAGE || mediaPickingFlow == MediaPickingFlow.EDITOR_BACKGROUND || mediaPickingFlow == MediaPickingFlow.EDITOR_VIDEO || mediaPickingFlow == MediaPickingFlow.EDITOR_AUDIO) && activity is EditorActivity

    open fun onItemSelected(item: Media, v: View?, position: Int) {
        trackMediaSelected(item)

        // Read once so that the same answer decides both the host handling below and the post
        // delay.
        val isEditorFlow = isEditorFlow
        // Outside the editor, a host that is not a DrawerActivity is finished, while a drawer host
        // only applies the item's asset, and only when there is one.
        if (!isEditorFlow) {
            if (activity !is DrawerActivity)
                activity?.finish()
            else if (item.asset != null)
                activity?.useAsset(item.asset, null)
        }

        // Items with an asset are posted as a brand kit element with the asset as data; the rest
        // carry the Media itself, with brandKitContext as data.
        val event = if (item.asset != null)
            Event(
                "cmdBrandKitElementSelected",
                number = instanceTag,
                data = item.asset,
                extra = brandKitContext,
                mediaPickingFlow = mediaPickingFlow,
                enabled = addOwnElements
            )
        else
            Event(
                "cmdMediaSelected",
                number = instanceTag,
                data = brandKitContext,
                media = item,
                mediaPickingFlow = mediaPickingFlow,
                enabled = addOwnElements
            )
        // Editor flows post immediately; otherwise the event goes out 500 ms after the finish or
        // useAsset call above.
        event.post(if (isEditorFlow) 0L else 500L)
    }

    fun trackMediaSelected(item: Media) {
        AnalyticsLogger.logEvent("Selected media",
            item.run {
                mapOf(
                    "provider" to (provider ?: screen!!.name.substringAfterLast('_').toLowerUs()),
                    "model" to (model ?: "none"),
                    "collection" to (collection ?: "none")
                )
            }
        )
    }

    override fun onItemClick(position: Int, v: View) {
        onItemSelected(items[position], v, position)
    }

    override fun loadData(args: Bundle?) {
        super.loadData(args)
        ThemeUtils.dpToPxInt(2).let { recyclerView.setPadding(it, it, it, it) }
        // Raises the pool size for the locked (11) and brand kit (12) view types to 20 holders
        // each.
        setRecycledViewPoolSize(11, 20)
        setRecycledViewPoolSize(12, 20)
    }

    // 11: paid item, 12: brand kit item
    override fun getItemViewType(position: Int): Int {
        val item = items[position]

        // Paid is checked first, so a paid item that also has an asset still gets type 11.
        return when {
            item.paid -> 11
            item.asset != null -> 12
            else -> 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        args.run {
            if (containsKey("argMediaPickingFlow"))
                // valueOf throws if the stored string names no MediaPickingFlow constant; without
                // the key the default EDITOR_IMAGE stays.
                mediaPickingFlow = MediaPickingFlow.valueOf(getString("argMediaPickingFlow")!!)
            addOwnElements = getBoolean("argAddOwnElements")

            // A missing or negative value means no context; any other value is used as an index
            // into BrandKitContext.values().
            getInt("argBrandKitContext", -1).let { brandKitContext = if (it < 0) null else BrandKitContext.values()[it] }
        }

        fromSavedState = savedInstanceState != null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is stored when screenName is null.
        savedItems[screenName ?: return] = items
    }

    /**
     * Type -1 is the pagination progress row and keeps the base holder; every other type gets
     * ViewHolder.
     */
    override fun createViewHolder(vh: Int, v: View): RecyclerViewHolder<Media> =
            if (vh == -1)
                super.createViewHolder(vh, v)
            else
                ViewHolder(v)

    open val isLockedItemHidden: Boolean
        get() = false

    inner class ViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val image: ImageView = v.findViewById(R.id.ivImage)
        /**
         * Null when the layout has no TextView under tvLocked, which is why every label update
         * below uses a safe call.
         */
        val lockedLabel = v.findViewById<View>(R.id.tvLocked) as? TextView

        override fun bind(position: Int, item: Media) {
            image.transitionName = "${screenName}_${position}"

            if (isLockedItemHidden)
                image.tag = item

            // Order matters: a price code shows the formatted price, then a non-pro item included
            // in the subscription shows unlocked, then a business upsell shows paid or the
            // capitalised model, and anything else shows pro plus.
            when {
                item.priceCode != null ->
                    lockedLabel?.text = item.formattedPrice
                item.model != "pro" && item.includedInSubscription ->
                    lockedLabel?.setText(R.string.unlocked)
                item.businessUpsell -> {
                    if (hasPaidPlan())
                        lockedLabel?.setText(R.string.paid)
                    else
                        lockedLabel?.text = item.model!!.upperCaseFirst()
                }
                else ->
                    lockedLabel?.setText(R.string.pro_plus)
            }

            // The thumbnail request is deferred until this position has been laid out.
            onLaidOut(position) { loadPath(item.thumbUrl).into(image) }
        }
    }

    override val spanCount get() = defaultColumns

    override val emptyTextResId: Int
        get() = if (mediaPickingFlow.isVideo)
            R.string.you_seem_to_have_no_videos_try_another_source
        else
            R.string.you_seem_to_have_no_photos_try_another_source

    final override val isSwipeRefreshEnabled: Boolean
        get() = true

    override fun getLayoutRes(viewType: Int) = when (viewType) {
        -1 -> {
            super.getLayoutRes(viewType)
            R.layout.progress_pagination
        }
        11 -> R.layout.item_image_locked
        12 -> R.layout.item_image_unlocked
        else -> R.layout.item_image
    }

    /**
     * Maps view ids to found views; cleared in onDestroyView so lookups never return views from a
     * destroyed hierarchy.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Only successful lookups are stored, so an id that is not found is searched again on the next
     * call.
     */
    override fun findViewCached(id: Int): View? =
        viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun clearCache() = viewCache.clear()
}
