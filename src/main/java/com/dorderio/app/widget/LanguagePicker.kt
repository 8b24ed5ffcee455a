/*
 * Shows a sheet dialog listing languages that the user can filter by typing and pick by tapping.
 * The list comes from the cache getter, which loads all languages once through Language.getAll and
 * keeps them in languages. The search listener filters that stored list, and a tap posts the
 * chosen language as an Event before closing the dialog. Paging and network refresh are turned
 * off, so the stored list is the only source of items.
 */
package com.dorderio.app.widget

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.dorderio.app.model.Event
import com.dorderio.app.model.Language
import com.dorderio.app.utilities.test.languagePicker
import com.dorderio.certificates.R
import com.dorderio.core.fragment.DialogScreenFragment
import com.dorderio.core.fragment.RecyclerFragment
import com.dorderio.core.util.addAfterTextChangedListener
import com.dorderio.core.util.clearFocusOnImeAction
import com.dorderio.core.util.showFragmentToastRes
import kotlinx.android.synthetic.main.dialog_language_picker.*

class LanguagePicker : RecyclerFragment<Language>() {

    override val screenName = "Language Picker"

    override val dialogType = DialogScreenFragment.Type.SHEET

    override val layoutRes get() = R.layout.dialog_language_picker

    override fun hasFooter() = true

    override val isLoadMoreEnabled = false

    var languages: List<Language>? = null

    override fun getLayoutRes(viewType: Int) = R.layout.item_language

    // Loads lazily on first read and reuses the stored list afterwards; if getAll gives null, an
    // empty list is returned and languages stays null, so the next read tries again.
    override val cache: List<Language> get() {
        var w = languages
        if (w == null) {
            w = Language.getAll(
                activity,
                sort = true,
                supportedOnly = false,
                onError = {
                    showFragmentToastRes(R.string.terrible_failure)
                    dismiss()
                }
            )

            languages = w

            if (w == null)
                return emptyList()
        }

        return w
    }

    override fun refreshFromNetwork() {}

    override fun onItemClick(position: Int, v: View) {
        // The chosen Language is read from items before the dialog is dismissed.
        Event("cmdLanguageSelected", items[position]).post(0L)
        dismiss()
    }

    override fun initScreen(bundle: Bundle?) {
        super.initScreen(bundle)

        languagePicker.button.close.set(bClose)
        languagePicker.textField.search.set(etSearch)

        // Keeps the keyboard hidden when the sheet opens, even though it holds a search field.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        etSearch.addAfterTextChangedListener { s ->
            val json = s.toString()
            val w = languages

            // An empty query, or a list not yet loaded, falls back to the full cache; matching
            // ignores case and checks name, native name and each extra name, so typing "eng" keeps
            // a language named English.
            if (json.isNotEmpty() && w != null) {
                setItems(
                    w.filter {
                        it.name?.contains(json, true) == true
                                || it.nativeName?.contains(json, true) == true
                                || it.extraNames?.any { it.contains(json, true) } ?: false
                    }
                )
            } else {
                setItems(cache)
            }
        }

        etSearch.clearFocusOnImeAction(null)

        bClose.setOnClickListener { dismiss() }
    }

    override fun createViewHolder(orientation: Int, v: View) = LanguageViewHolder(v)

    @Suppress("unused")
    inner class LanguageViewHolder(v: View) : BaseRecyclerViewHolder(v) {
        val nameView: TextView = v.findViewById(R.id.tvName)

        override fun bind(position: Int, item: Language) {
            // Registers the row view under the language code with languagePicker, as initScreen
            // does for the close button and search field; the row shows the native name.
            languagePicker.button.set(itemView, item.code)
            nameView.text = item.nativeName
        }
    }
}
