/*
 * Once a typeface is loaded, hides the progress bar and applies the typeface, which may be null,
 * if the holder still shows this position.
 */
package com.dorderio.app.fragments.editor

import android.graphics.Typeface
import android.view.View

class TypefaceApplied(val holder: Layers.ViewHolder, val position: Int) : (Typeface?) -> Unit {
    override fun invoke(typeface: Typeface?) {
        if (holder.recyclerPosition == position) {
            holder.progressBar.visibility = View.GONE
            holder.textField.typeface = typeface
        }
    }
}
