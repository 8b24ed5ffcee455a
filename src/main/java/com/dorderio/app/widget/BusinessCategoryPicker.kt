/*
 * Shows a bottom-sheet list of business categories that can be searched or browsed level by level,
 * and posts the tapped one as a cmdCategorySelected event before closing. expandedCategories holds
 * the opened path. setItems switches between the search row and the expanded-category header by
 * whether that path is empty, and refreshFromNetwork redraws from the deepest entry. Typing a
 * query clears the path and lists matches from Cache.companyFilterCache, while the expand and back
 * buttons push and pop the path. Looked-up views are memoized in viewCache until the view is
 * destroyed.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.view.isGone
import com.dorderio.app.model.Cache
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.hideKeyboard
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.trimmedText
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.view.TextView
import app.model.Category

class BusinessCategoryPicker : RecyclerFragment<Category>() {
    /**
     * Keyed by view id; filled lazily by findCachedViewById and emptied in onDestroyView so views
     * from a destroyed layout are not reused.
     */
    private val viewCache = LinkedHashMap<Int, View>()

    override val cache: List<Category>
        get() {
            // Hides the keyboard on every read, then picks the source by the current search text:
            // non-empty text filters companyFilterCache by title ignoring case ("bak" matches
            // "Bakery"; a null title never matches), while empty text returns userFilterCache
            // unfiltered.
            activity?.hideKeyboard(view)

            val query = (findCachedViewById(R.id.etSearch) as TextInputEditText).trimmedText

            return if (query.isNotEmpty())
                Cache.companyFilterCache.filter {
                    it.title?.contains(
                        query,
                        true
                    ) == true
                }
            else
                Cache.userFilterCache
        }

    override val screenName = "Business Category Picker"
    override val dialogType = DialogScreenFragment.Type.SHEET

    private val expandedCategories = ArrayList<Category>()

    /** The same list as expandedCategories (the opened category path, deepest last), for Java callers. */
    @JvmField
    val categoryStack: ArrayList<Category> = expandedCategories

    /** Shows the categories whose title contains [text] (all again when it is empty). */
    fun onSearch(text: String) = onSearchChanged(text)

    /** Shows the subcategories of the deepest opened category, or the top level when none is open. */
    fun updateExpandedView() = refreshFromNetwork()

    fun onSearchChanged(text: String) {
        // An empty query keeps the opened path, so the previous level comes back; with no path the
        // list is cleared.
        if (text.isEmpty()) {
            refreshFromNetwork()
        } else {
            // Clearing the path first makes setItems show the search row and hide the expanded
            // header for the results.
            expandedCategories.clear()

            setItems(
                Cache.companyFilterCache.filter {
                    it.title?.contains(
                        text,
                        true
                    ) == true
                }
            )
        }
    }

    override fun setItems(items: Collection<Category>?) {
        // The header shows only while a category is open; minus below removes the first entry
        // equal to Category.OTHER so it never becomes a row, and a null collection passes through
        // as null.
        if (expandedCategories.isEmpty()) {
            (findCachedViewById(R.id.rlSearch) as RelativeLayout).visibility = View.VISIBLE
            (findCachedViewById(R.id.rlExpandedCategory) as RelativeLayout).visibility = View.GONE
        } else {
            (findCachedViewById(R.id.rlSearch) as RelativeLayout).visibility = View.GONE
            (findCachedViewById(R.id.rlExpandedCategory) as RelativeLayout).visibility = View.VISIBLE
        }
        super.setItems(items?.minus(Category.OTHER))
    }

    override fun refreshFromNetwork() {
        // No request is made: the top level stays empty until a search, and an opened category
        // shows its title in the header and its subcategories as rows.
        if (expandedCategories.isEmpty()) {
            clearItems()
        } else {
            val category = expandedCategories.last()
            (findCachedViewById(R.id.tvExpandedCategoryName) as TextView).text = category.title
            setItems(category.subcategories)
        }
    }

    override fun onItemClick(position: Int, v: View) {
        val category = items[position]

        Event("cmdCategorySelected", category).post(0L)
        dismiss()
    }

    /**
     * Wires the search field to onSearchChanged and the close button to dismiss; the back button
     * pops one level, and at the top level removeLastOrNull does nothing, so the refresh just
     * clears the list.
     */
    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        (findCachedViewById(R.id.etSearch) as TextInputEditText).addAfterTextChangedListener { s ->
            onSearchChanged(s.toString())
        }
        (findCachedViewById(R.id.etSearch) as TextInputEditText).clearFocusOnImeAction(null)

        (findCachedViewById(R.id.bClose) as ImageView).setOnClickListener { dismiss() }
        (findCachedViewById(R.id.bBack) as ImageView).setOnClickListener { expandedCategories.removeLastOrNull(); refreshFromNetwork() }
    }

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<Category> {
        return ViewHolder(v)
    }

    override fun findCachedViewById(resId: Int): View? {
        // A miss while the view is null returns null and caches nothing, so a later call tries the
        // lookup again.
        return viewCache[resId] ?:
               view?.findViewById<View>(resId)?.also { viewCache[resId] = it }
    }

    override val layoutRes: Int get() = R.layout.dialog_business_category_picker

    override fun getLayoutRes(position: Int): Int = R.layout.item_business_category

    override fun hasFooter(): Boolean = true

    override val isSwipeRefreshEnabled: Boolean get() = false

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewHolder(itemView, 0) {
        val nameView: android.widget.TextView = itemView.findViewById(R.id.tvName)
        val breadcrumbsView: android.widget.TextView = itemView.findViewById(R.id.tvBreadcrumbs)
        val expandButton: View = itemView.findViewById(R.id.bExpand)

        init {
            // Tapping expand pushes that row's category onto the path and redraws with its
            // subcategories, e.g. path [Food] plus a tap on Bakery gives [Food, Bakery].
            setOnItemClickListener(expandButton) { position ->
                expandedCategories.add(items[position])
                refreshFromNetwork()
            }
        }

        override fun bind(position: Int, item: Category) {
            nameView.text = item.title

            if (expandedCategories.isEmpty()) { // Top level
                // Breadcrumbs appear only for top-level search results, built against
                // userFilterCache, and stay hidden when the built path is blank.
                if ((findCachedViewById(R.id.etSearch) as TextInputEditText?)?.trimmedText?.isNotEmpty() == true) {
                    breadcrumbsView.text = item.buildPath(Cache.userFilterCache)
                    breadcrumbsView.isGone = breadcrumbsView.trimmedText.isEmpty()
                } else {
                    breadcrumbsView.visibility = View.GONE
                }
            } else { // 2nd level or below
                breadcrumbsView.visibility = View.GONE
            }

            // Categories with no subcategories get no expand button.
            expandButton.isGone = item.subcategories.isEmpty()
        }
    }

    companion object {

        const val NO_ARG = 0
    }
}
