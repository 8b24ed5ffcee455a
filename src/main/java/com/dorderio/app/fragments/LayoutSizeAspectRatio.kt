/*
 * Returns the item's format if it is a DesignTemplate, else null.
 */
package com.dorderio.app.fragments

import app.model.DesignTemplate
import app.model.Sized

internal object LayoutSizeAspectRatio : (Sized) -> Long? {
    override fun invoke(u: Sized) = (u as? DesignTemplate)?.format
}
