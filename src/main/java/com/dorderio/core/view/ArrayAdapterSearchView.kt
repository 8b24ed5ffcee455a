/*
 * SearchView variant whose suggestions come from an ArrayAdapter assigned to adapter; cursor-based
 * suggestion adapters are ignored.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.cursoradapter.widget.CursorAdapter

open class ArrayAdapterSearchView : SearchView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var adapter: ArrayAdapter<Any>? = null
        set(value) {
            // The new adapter goes to autoComplete when it exists and is refreshed at once; null
            // clears it.
            field = value
            autoComplete?.setAdapter(value)
            value?.notifyDataSetChanged()
        }

    override fun setSuggestionsAdapter(adapter: CursorAdapter) {
        // Not used
    }
}
