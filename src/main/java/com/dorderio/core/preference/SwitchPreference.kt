/*
 * Subclasses the AndroidX switch preference without changing its behaviour; each constructor hands
 * context, attributes and default style straight to the parent.
 */
package com.dorderio.core.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SwitchPreferenceCompat

/** The switch preference of the settings screens. */
open class SwitchPreference : SwitchPreferenceCompat {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
