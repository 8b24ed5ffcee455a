package com.google.android.material.textfield

import android.graphics.drawable.Drawable

/**
 * The private field is replaced by reflection so the layout keeps updating the new drawable.
 */
private val boxBackgroundField by lazy {
    TextInputLayout::class.java.getDeclaredField("boxBackground").apply { isAccessible = true }
}

/**
 * When the layout hands its outlined box to the edit text, the box is swapped for a
 * [RoundedCutoutDrawable] (label cut-out with rounded ends), which the layout then keeps updating;
 * any other background is returned as it is.
 */
fun TextInputLayout.roundCutOut(background: Drawable?): Drawable? {
    val box = boxBackground
    // Only the layout's own cut-out box is swapped, and only once.
    if (background == null || background !== box || box !is CutoutDrawable || box is RoundedCutoutDrawable)
        return background

    return RoundedCutoutDrawable(box.shapeAppearanceModel).also { rounded ->
        rounded.fillColor = box.fillColor
        box.strokeColor?.let { rounded.setStroke(box.strokeWidth, it) }
        boxBackgroundField.set(this, rounded)
    }
}

@JvmName("roundCutOutOf")
fun roundCutOut(layout: TextInputLayout, background: Drawable?): Drawable? = layout.roundCutOut(background)
