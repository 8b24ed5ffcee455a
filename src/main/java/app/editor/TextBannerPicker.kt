/*
 * Text picker list that shows the StandardText entries as fixed rows and, when allowed, pages text
 * banner stickers from the search API. The addOwnElements argument switches to a static layout.
 * Together with the two vector restrictions, it decides whether network data is requested, cached
 * or reported as loading. Row types are split by position: the first StandardText-count positions
 * use TextBannerViewHolder and the rest go to the base picker.
 */
package app.editor

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.ElementPicker
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Size
import com.dorderio.app.model.StandardText
import com.dorderio.app.model.StockMedia
import com.dorderio.app.utilities.test.textPicker
import com.dorderio.certificates.R
import com.dorderio.core.util.optStringOrDefault
import com.dorderio.core.util.setTextSafely
import org.json.JSONArray
import org.json.JSONObject

class TextBannerPicker : ElementPicker() {

    override val screen = Screen.TEXT_BANNER_PICKER

    override fun getLayoutId() = if (addOwnElements) R.layout.fragment_static_list else super.getLayoutId()
    override fun getLayoutRes(viewType: Int) = when (viewType) {
        // View type 10 marks the fixed StandardText rows, as assigned in getItemViewType.
        10 -> R.layout.item_standard_text
        else -> super.getLayoutRes(viewType)
    }

    private var addOwnElements = false

    override val cache: List<StockMedia> get() {
        // The cache is empty unless own elements are off and both restrictions hold.
        return if (addOwnElements || !hasRestriction("vector_add") || !hasRestriction("function_use_dorderio_vector"))
            emptyList()
        else
            super.cache
    }

    override fun addItems(elements: Collection<StockMedia>?) {
        // StandardText entries are added to each batch as text elements. A null batch stays null.
        super.addItems(elements?.plus(StandardText.values().map {
            EditorElement(it.name, ElementType.text)
        }))
    }

    override fun refreshFromNetwork() {
        // Without access nothing is requested: the list holds only the StandardText entries (addItems).
        if (addOwnElements || !hasRestriction("vector_add") || !hasRestriction("function_use_dorderio_vector"))
            addItems(emptyList())
        else
            super.refreshFromNetwork()
    }

    override fun parseElements(elements: JSONArray, lastCursor: JSONObject?, hasMore: Boolean): ArrayList<EditorElement> =
        (0 until elements.length()).map { elements.getJSONObject(it) }.filter {
            // Entries without a url are dropped.
            optStringOrDefault("url", null, it) != null
        }.map {
            EditorElement(it.getString("id"), ElementType.sticker).apply {
                description = it.getString("name")
                size = Size(it.getInt("width"), it.getInt("height"))
                // The image url becomes the thumbnail, while url holds the element id.
                thumbUrl = it.getString("url")
                url = id
            }
        } as ArrayList<EditorElement>

    /**
     * Loading goes through onPageLoadRequested instead.
     */
    override fun loadElements() = Unit
    override fun onPageLoadRequested(more: Boolean) {
        // Requests only active text stickers.
        fetchElements(this, more, "api/search/stickers", "&where[active]=1&where[isText]=1")
        super.onPageLoadRequested(more)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addOwnElements = arguments?.getBoolean("argAddOwnElements") ?: false
    }

    override fun createViewHolder(viewType: Int, v: View) = when (viewType) {
        10 -> TextBannerViewHolder(v)
        else -> super.createViewHolder(viewType, v)
    }

    override fun loadData(savedInstanceState: Bundle?) {
        super.loadData(savedInstanceState)
        textPicker.textBannerList.set(recyclerView)
    }

    /**
     * Without active pagination, the empty view asks the user to sign in.
     */
    override val emptyTextResId: Int get() =
        if (isPaginationActive())
            super.emptyTextResId
        else
            R.string.sign_in_to_gain_free_access_to_our_selection_of_customizable_text_banners

    /**
     * False whenever no network request would be made, even if the base class reports loading.
     */
    override val isPageLoading: Boolean
        get() = !addOwnElements && super.isPageLoading && hasRestriction("vector_add") && hasRestriction("function_use_dorderio_vector")

    inner class TextBannerViewHolder(v: View) : BaseRecyclerHolder(v, 0) {
        val textView: TextView = v.findViewById(R.id.tvText)

        override fun bind(position: Int, item: StockMedia) {
            // The position indexes the enum directly, so this holder is valid only for the first
            // StandardText-count rows. Each row gets its text, size and test key.
            with(StandardText.values()[position]) {
                textView.setTextSafely(textId)
                textView.textSize = textSizeSp.toFloat()

                // Exhaustive over HEADING, SUBHEADING and BODY, so a new constant needs a branch
                // here.
                when (this) {
                    StandardText.HEADING -> textPicker.button.addHeading
                    StandardText.SUBHEADING -> textPicker.button.addSubheading
                    StandardText.BODY -> textPicker.button.addBodyText
                }.set(itemView)
            }
        }
    }

    override fun getItemViewType(i: Int): Int {
        // With the three StandardText constants, positions 0 to 2 get view type 10 and position 3
        // onward gets the base type.
        val staticCount = StandardText.values().size
        return if (i < staticCount)
            10
        else
            super.getItemViewType(i)
    }

}
