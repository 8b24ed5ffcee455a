/*
 * Fades the given image view in only when the flag is true; false leaves it untouched.
 */
package com.dorderio.app.fragments

import android.widget.ImageView
import com.dorderio.core.base.fadeIn

object ImageFadeInOnTrue : (ImageView, Boolean) -> Unit {
    override fun invoke(iv: ImageView, shouldFadeIn: Boolean) {
        if (shouldFadeIn) iv.fadeIn()
    }
}
