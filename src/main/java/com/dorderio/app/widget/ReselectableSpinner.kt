/*
 * Makes a spinner call its listener even when the chosen position equals the current one, which a
 * plain Spinner does not report.
 */
package com.dorderio.app.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

/**
 * An AppCompatSpinner that reselects the pre selected option when setSelection is called on the spinner.
 */
class ReselectableSpinner : AppCompatSpinner {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun setSelection(position: Int, animate: Boolean) {
        // Compared before the super call, since afterwards the positions would already match; a
        // real change is reported by the base class, so only the same-position case is fired here
        // by hand.
        val sameSelected = position == selectedItemPosition
        super.setSelection(position, animate)
        if (sameSelected) onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId)
    }

    override fun setSelection(position: Int) {
        val sameSelected = position == selectedItemPosition
        super.setSelection(position)
        if (sameSelected) onItemSelectedListener?.onItemSelected(this, selectedView, position, selectedItemId)
    }

}
