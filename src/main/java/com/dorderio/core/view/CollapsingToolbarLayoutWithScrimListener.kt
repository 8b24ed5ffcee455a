/*
 * Subclasses CollapsingToolbarLayout so that one listener hears every change of the scrim's shown
 * state.
 */
package com.dorderio.core.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

open class CollapsingToolbarLayoutWithScrimListener : CollapsingToolbarLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @JvmField
    var scrimListener: ((Boolean) -> Unit)? = null

    fun setScrimListener(listener: (Boolean) -> Unit) {
        this.scrimListener = listener
    }

    /**
     * The listener runs after super, with the requested value, on every call, including repeated
     * calls with the same value.
     */
    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)

        scrimListener?.invoke(shown)
    }
}
