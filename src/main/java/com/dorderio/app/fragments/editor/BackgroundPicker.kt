/*
 * Supplies the editor's background choices from one of two sources. When the app config holds a
 * background image list, onCreate turns it into elements. cache then returns that list and
 * usesCategories turns off, so page loads only clear and reload it. Otherwise, if the feature flag
 * is on, categories come from the server through loadElements and pages through fetchElements.
 * Each non-null batch passed to addItems gets the transparent and colour entries from basicItems
 * appended, and a selection is posted as a cmdElementSelected event.
 */
package com.dorderio.app.fragments.editor

import android.os.Bundle
import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType
import com.dorderio.app.model.Event
import com.dorderio.app.model.StockMedia
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.utilities.addJsonArrayItems
import com.dorderio.app.utilities.isFeatureEnabled
import com.dorderio.app.utilities.isPaid
import com.dorderio.app.utilities.showToast
import com.dorderio.app.utilities.toStringList
import com.dorderio.app.utilities.test.imagePicker
import com.dorderio.app.utilities.toThumbUrl
import com.dorderio.certificates.R
import com.dorderio.core.util.enumName
import com.dorderio.core.util.optStringOrDefault
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList

class BackgroundPicker : ElementPicker() {

    override val screen get() = Screen.BACKGROUND_PICKER
    override val categoryKey: String get() = imagePicker.dropDown.backgroundCategory.key

    private var backgroundItems: ArrayList<EditorElement>? = null
    private var backgroundJson: JSONObject? = null

    /**
     * The config list wins over the server cache; with neither the list nor the feature flag, the
     * picker has no cached items.
     */
    override val cache: List<StockMedia>
        get() = backgroundItems
                ?: if (isFeatureEnabled("function_use_dorderio_background", Dorderio.config))
                    super.cache
                else
                    emptyList()

    /**
     * Paging applies only to the server path, and only while more pages remain.
     */
    override val isPaginationEnabled get() = usesCategories && hasMorePages()

    override fun addItems(items: Collection<StockMedia>?) {
        // A null batch stays null instead of becoming just the basic entries; otherwise the
        // transparent and colour entries go after the fetched items.
        val allItems = items?.let { it + basicItems }
        super.addItems(allItems)
    }

    // Transparent and colour entries appended to the fetched backgrounds
    private val basicItems
        get() = ArrayList<EditorElement>().apply {
            // For paid users the basic entries need the config object: without it, or when
            // basic.color is explicitly false, the list stays empty. Unpaid users skip these
            // checks and always get the colour entry.
            if (isPaid()) {
                val json = backgroundJson ?: return@apply

                if (json.optJSONObject("basic")?.optBoolean("color") == false)
                    return@apply
            }

            // Only an explicit false for basic.image drops the transparent entry; a missing key,
            // object or config keeps it.
            if (backgroundJson?.optJSONObject("basic")?.optBoolean("image") != false)
                add(EditorElement("id_transparent", ElementType.background))

            add(
                EditorElement("id_color", ElementType.background).apply {
                    permissions = backgroundPermissions
                }
            )
        }

    override val usesCategories
        get(): Boolean {
            // True only when the config gave no image list and the flag is on; a list of any
            // length, even an empty one, turns categories off.
            return backgroundItems == null && isFeatureEnabled("function_use_dorderio_background", Dorderio.config)
        }

    override fun parseElements(array: JSONArray, json: JSONObject?, debug: Boolean) =
        (0 until array.length()).map { array.getJSONObject(it) }.mapTo(ArrayList()) { o ->
            EditorElement(o.getString("id"), ElementType.background).apply {
                dict = o
                url = o.getString("url")
                // Thumbnails follow a naming pattern, e.g. .../sky-web.jpg becomes
                // .../sky-thumb.jpg; a url without -web. is used unchanged. A missing id or url
                // makes getString throw.
                thumbUrl = url!!.replace("-web.", "-thumb.")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        backgroundJson = Dorderio.config?.optJSONObject(ElementType.background.enumName)
        // Every config entry gets the id background, which onElementSelected uses to tell these
        // apart from server elements; only http entries get a thumbnail url, the rest leave
        // thumbUrl unset.
        backgroundItems = backgroundJson?.optJSONObject("images")?.optJSONArray("list")?.let { jsonList ->
            jsonList.toStringList().mapTo(ArrayList()) { entry ->
                EditorElement("background", ElementType.background).apply {
                    url = entry
                    if (entry.startsWith("http"))
                        thumbUrl = entry.toThumbUrl("/thumb/")
                }
            }
        }
    }

    override fun onPageLoadRequested(reset: Boolean) {
        if (usesCategories) {
            // Server path: fetch a search page, then run the base class page-load handling.
            fetchElements(this, reset, "api/search/backgrounds")
            super.onPageLoadRequested(reset)
        } else {
            // Without categories there is nothing to fetch, so the shown items are cleared and
            // rebuilt by reloadItems.
            clearItems()
            reloadItems()
        }
    }

    override fun loadElements() {
        // A null response body counts as failure; the error toast shows only while the picker is
        // visible to the user.
        FirestarterK<Any?>(activity, "api/search/category?type=background", completion = { response ->
            val categoriesJson = response.data
            if (categoriesJson != null) {
                val categories = ArrayList<String>()

                (categoriesJson as JSONArray).addJsonArrayItems(categories) { joCategory ->
                    optStringOrDefault("name", null, joCategory)
                }

                // The names come from the name field of each object in the returned array.
                setCategories(categories)
            } else if (isUserVisible)
                showToast(this, R.string.we_could_not_process_your_request_at_this_time)
        })
    }

    override fun loadData2(savedInstanceState: Bundle?) {
        super.loadData2(savedInstanceState)

        imagePicker.imageList.backgrounds.set(recyclerView)
    }

    override fun onElementSelected(item: StockMedia, view: View, position: Int) {
        trackElementSelected(item)

        // Config-list items are posted as a bare url tagged with the background restricted-content
        // type; server elements are posted as the whole element.
        if ((item as? EditorElement)?.id == "background")
            Event("cmdElementSelected", item.url, restrictedContentType = RestrictedContentType.background).post(0L)
        else
            Event("cmdElementSelected", item).post(0L)
    }
}
