/*
 * Copies both the bold and italic flags of the variant onto an element's text settings; elements
 * with null settings stay unchanged.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import app.model.FontVariant

class ApplyFontVariantBothStyles(
  private val fs: FontVariant
) : (EditorElement) -> Unit {
  override fun invoke(element: EditorElement) {
    element.textSettings?.bold = fs.isBold
    element.textSettings?.italic = fs.isItalic
  }
}
