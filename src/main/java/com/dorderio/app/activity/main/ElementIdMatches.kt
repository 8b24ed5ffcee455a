/*
 * True for an editor element whose id equals the given sticker's id.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import app.sticker.ElementSource

internal class ElementIdMatches(private val sticker: ElementSource) : (EditorElement) -> Boolean {
    override fun invoke(e: EditorElement) = e.id == sticker.id
}
