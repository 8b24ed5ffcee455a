/*
 * Shows a bottom-sheet list of countries, optionally narrowed to the codes passed in
 * argCountryCodes, and posts a cmdCountrySelected event with the tapped country before closing.
 * The cache getter loads the list on first read and memoizes it in countries, and the search
 * listener filters that stored list by name. Rows whose code is DISABLED get their own view type
 * and holder and ignore taps. The search row is shown only for long or unrestricted lists.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.dorderio.app.model.Country
import com.dorderio.app.model.Event
import com.dorderio.app.utilities.test.countryPicker
import com.dorderio.certificates.R
import com.dorderio.core.base.recycler.RecyclerViewHolder
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.showFragmentToastRes
import com.dorderio.core.util.toLowerUs
import com.dorderio.core.view.ImageView
import com.dorderio.core.view.TextInputEditText
import com.dorderio.core.view.TextView
import app.util.getResourceId
import app.search.FragmentUtils

class CountryPicker : RecyclerFragment<Country>() {
    private val viewCache = LinkedHashMap<Int, View>()
    private var countries: ArrayList<Country>? = null

    override val cache: List<Country>
        get() {
            // Loads once: a null field triggers Country.getAll, whose error callback shows a
            // failure toast and dismisses the picker; the result, restricted to argCountryCodes
            // when that argument is present, is stored for later reads and for the search filter.
            var countries: ArrayList<Country>? = this.countries

            if (countries == null) {
                countries = Country.getAll(activity, {
                    showFragmentToastRes(R.string.terrible_failure)
                    dismiss()
                }, 2)

                val filteredToList = arguments?.getStringArrayList("argCountryCodes")

                if (filteredToList != null) {
                    countries = countries?.filterTo(ArrayList()) {
                        filteredToList.contains(it.code)
                    }
                }

                this.countries = countries
            }

            // If loading produced null, an empty list is returned and the next read tries to load
            // again.
            return countries ?: emptyList()
        }

    override fun onItemClick(position: Int, v: View) {
        val country = items[position]

        // DISABLED rows stay in the list but cannot be selected.
        if (country.code != "DISABLED") {
            Event("cmdCountrySelected", country).post(0L)
            dismiss()
        }
    }

    override fun getItemViewType(position: Int): Int {
        // View type 1 marks DISABLED rows so createViewHolder gives them
        // DisabledCountryViewHolder; every other row is type 0.
        return if (items[position].code == "DISABLED") 1 else 0
    }

    override fun initScreen(savedInstanceState: Bundle?) {
        super.initScreen(savedInstanceState)

        countryPicker.button.close.set(findCachedViewById(R.id.bClose) as ImageView?)
        countryPicker.textField.search.set(findCachedViewById(R.id.etSearch) as TextInputEditText?)

        // Search is only offered for lists of at least 16 countries
        val list = arguments?.getStringArrayList("argCountryCodes")
        // A missing argument counts as Int.MAX_VALUE, so an unrestricted list offers search; 10
        // codes hide the search row, while 16 or more show it.
        val hasAtLeastMinimum = (list?.size ?: Int.MAX_VALUE) >= 16

        if (!hasAtLeastMinimum) {
            (findCachedViewById(R.id.rlSearch) as RelativeLayout).visibility = View.GONE
        } else {
                dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

                (findCachedViewById(R.id.etSearch) as TextInputEditText).addAfterTextChangedListener { s ->
                    val searchTerm = s.toString()

                    // Filters the list loaded by the cache getter; an empty term or a list not yet
                    // loaded clears the rows instead of showing all countries.
                    val data = countries

                    if (searchTerm.isEmpty() || data == null)
                        clearItems()
                    else
                        setItems(data.filter { item -> item.name.contains(searchTerm, true) })
                }
                (findCachedViewById(R.id.etSearch) as TextInputEditText).clearFocusOnImeAction(null)

                (findCachedViewById(R.id.bClose) as ImageView).setOnClickListener { dismiss() }
        }

        // The title row is made visible only when FragmentUtils.getTitle returns non-empty text.
        if ((FragmentUtils.getTitle(this)?.length ?: 0) > 0) {
            (findCachedViewById(R.id.tvTitle) as TextView).text = FragmentUtils.getTitle(this)
            (findCachedViewById(R.id.tvTitle) as TextView).visibility = View.VISIBLE
        }
    }

    override fun getLayoutRes(position: Int): Int = R.layout.item_country

    override fun createViewHolder(viewType: Int, v: View): RecyclerViewHolder<Country> {
        return if (viewType == 1)
            DisabledCountryViewHolder(v)
        else
            CountryFlagViewHolder(v)
    }

    inner class DisabledCountryViewHolder(v: View) : BaseRecyclerViewHolder(v, 0) {
        val nameView: android.widget.TextView = v.findViewById(R.id.tvName)

        init {
            v.background = null
        }

        override fun bind(position: Int, item: Country) {
            // Tags the row view with its code through the countryPicker object.
            countryPicker.button.set(itemView, item.code)

            nameView.text = item.name
        }
    }

    inner class CountryFlagViewHolder(v: View) : BaseRecyclerViewHolder(v, 0) {
        val flagView: android.widget.ImageView = v.findViewById(R.id.ivFlag)
        val nameView: android.widget.TextView = v.findViewById(R.id.tvName)

        override fun bind(position: Int, item: Country) {
            // The flag drawable is looked up by name from the lowercased code, e.g. code "FR"
            // gives "flag_fr".
            flagView.setImageResource("flag_${item.code.toLowerUs()}".getResourceId("drawable"))

            nameView.text = item.name
        }
    }

    companion object {
        const val NO_ARG = 0
    }

    override val layoutRes: Int get() = R.layout.dialog_country_picker

    override val dialogType = DialogScreenFragment.Type.SHEET

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun hasFooter(): Boolean = true

    override val isSwipeRefreshEnabled: Boolean get() = false

    /**
     * Nothing is fetched; rows come only from the cache getter and the search filter.
     */
    override fun refreshFromNetwork() {}

    override fun findCachedViewById(resId: Int): View? {
        return viewCache[resId] ?:
               view?.findViewById<View>(resId)?.also { viewCache[resId] = it }
    }

    override val screenName = "Country Picker"
}
