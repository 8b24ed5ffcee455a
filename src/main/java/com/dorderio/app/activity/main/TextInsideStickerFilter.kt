/*
 * Matches editor elements whose type is textInsideSticker, for use wherever an element predicate
 * is expected.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementType

internal object TextInsideStickerFilter : (EditorElement) -> Boolean {
    override operator fun invoke(item: EditorElement) = item.type == ElementType.textInsideSticker
}
