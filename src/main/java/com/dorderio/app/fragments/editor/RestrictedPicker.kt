/*
 * A list screen that shows a fixed set of options passed in its arguments, either as text labels
 * or as image thumbnails, and turns a tap into a posted "cmdElementSelected" event. onCreate must
 * run first: it reads the content type from the argument index and fills options and rawItems from
 * "argOptions". The displayed list comes from cache, which shortens JSON logo and icon entries to
 * their thumbnail URL. Image holders write each loaded image's intrinsic size into its Source. A
 * video tap on an item whose image is still loading is parked in selectedPosition and completed by
 * the load callback.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.search.FragmentUtils
import app.util.ThemeUtils
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.Event
import com.dorderio.app.model.Size
import com.dorderio.certificates.R
import com.dorderio.core.base.runDelayed
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.getFromBundle
import com.dorderio.core.util.placeholderAndError
import com.dorderio.core.util.resizeToSize
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

class RestrictedPicker : RecyclerScreenFragment<String>() {

    inner class TextViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val label: TextView = v.findViewById(R.id.tvLabel)

        override fun bind(position: Int, item: String) {
            label.text = item
        }
    }

    inner class ImageViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val image: ImageView = v.findViewById(R.id.ivImage)

        override fun bind(position: Int, item: String) {
            onLaidOut(position) {
                // Marks the position as loading so onItemClick can tell a size may still arrive.
                pendingPositions += position

                loadImage(
                    item,
                    image,
                    resize = {
                        resizeToSize(it.placeholderAndError(R.drawable.empty_cover), this, ThemeUtils.dpToPxInt(8))
                    }
                ) {
                    // The flag is the load result: on success the drawable's intrinsic size is
                    // written into the existing Size, or a new Size is attached.
                    if (it) {
                        options.getOrNull(position)?.let { selected ->
                            image.drawable.let { drawable ->
                                selected.size?.apply {
                                    width = drawable.intrinsicWidth.toFloat()
                                    height = drawable.intrinsicHeight.toFloat()
                                } ?: run {
                                    selected.size = Size(
                                        drawable.intrinsicWidth.toFloat(),
                                        drawable.intrinsicHeight.toFloat()
                                    )
                                }

                                // Finishes a video tap that was deferred while this image loaded,
                                // now with its size set.
                                if (position == selectedPosition)
                                    selectElement(position, selected)
                            }
                        }

                    } else if (position == selectedPosition) {
                        // A failed load still completes a deferred tap, just without a size.
                        selectElement(position, options.getOrNull(position))
                    }

                    // Removed whether the load succeeded or failed, so a tap arriving later
                    // selects immediately.
                    pendingPositions -= position
                }
            }
        }
    }

    override val screen = Screen.RESTRICTED_PICKER

    private var contentType = RestrictedContentType.text
    /**
     * Stays empty when the arguments hold a plain string array instead of Source objects.
     */
    private var options: List<EditorElement.Source> = emptyList()
    private var rawItems: List<String> = emptyList()
    /**
     * -1 means no tap is waiting for an image load.
     */
    override var selectedPosition = -1
    /**
     * Thread-safe set of positions whose image load has started but not yet reported back.
     */
    private val pendingPositions: MutableSet<Int> = Collections.newSetFromMap(ConcurrentHashMap())

    override fun getLayoutId(): Int = R.layout.fragment_static_list

    /**
     * For example '{"thumb_src":"a.png"}' is shown as "a.png", while a plain URL is shown
     * unchanged.
     */
    override val cache: List<String> get() = when (contentType) {
        RestrictedContentType.logo, RestrictedContentType.icon -> rawItems.map {
            if (it.startsWith('{'))
                JSONObject(it).optString("thumb_src")
            else
                it
        }
        else -> rawItems
    }

    override fun getLayoutRes(viewType: Int) = when (contentType) {
        RestrictedContentType.text -> R.layout.item_text_option
        else -> R.layout.item_image_option
    }

    override val spanCount get() = when (contentType) {
        RestrictedContentType.text -> 1
        // Columns follow the screen width, e.g. 1080 / 100 = 10 on a phone; max keeps at least one
        // column.
        RestrictedContentType.logo, RestrictedContentType.icon -> max(1, screenSizeWithBars.x / if (isTablet) 120 else 100)
        else -> {
            when {
                isLargeTablet -> if (isLandscape) 9 else 6
                isTablet -> if (isLandscape) 6 else 4
                isLandscape -> 3
                else -> 2
            }
        }
    }

    override val isSwipeRefreshEnabled: Boolean get() =
        contentType == RestrictedContentType.image || contentType == RestrictedContentType.video

    override val isPageLoading get() = false

    override fun createViewHolder(viewType: Int, view: View) = when (contentType) {
        RestrictedContentType.text -> TextViewHolder(view)
        else -> ImageViewHolder(view)
    }

    override fun onItemClick(position: Int, v: View) {
        val selected = options.getOrNull(position)

        // Defers only a video with no size yet and a pending load; any other tap clears the
        // deferral and selects now.
        if (contentType == RestrictedContentType.video && selected != null && selected.size == null && position in pendingPositions) {
            selectedPosition = position
        } else {
            selectedPosition = -1

            selectElement(position, selected)
        }
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        val padding = ThemeUtils.dpToPxInt(4)
        recyclerView.setPadding(padding, padding, padding, padding)
        // With nothing to show, the screen closes itself after 100 ms.
        if (rawItems.isEmpty()) runDelayed(100L) { goBack() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The argument index is an ordinal of RestrictedContentType; an index out of range throws.
        contentType = RestrictedContentType.values()[FragmentUtils.argIndex(this)]

        options = FragmentUtils.requireArgs(this)
            .getFromBundle("argOptions", object : TypeToken<List<EditorElement.Source>>() {}) ?: options

        rawItems = if (options.isNotEmpty())
            options.map { it.thumbUrl }
        else
            FragmentUtils.requireArgs(this).getStringArray("argOptions")!!.toList()
    }

    /**
     * url is read from items while isSvgGroup reads rawItems at the same position, so both lists
     * must keep the same order and length; videos are never flagged as vector.
     */
    fun selectElement(position: Int, selected: EditorElement.Source?) {
        goBack()

        val url = items[position]

        Event(
            "cmdElementSelected",
            url,
            mediaType = contentType,
            source = selected,
            isSvgGroup = contentType != RestrictedContentType.video && rawItems[position].run { startsWith('{') && JSONObject(this).optBoolean("is_vector") }
        ).post()
    }

}
