/*
 * Maps a brand kit field to its key as a reusable function object.
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.BrandKitField

object FieldKeySelector : (BrandKitField) -> String {
    override fun invoke(it: BrandKitField) = it.key
}
