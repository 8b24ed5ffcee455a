/*
 * Copies the variant's bold flag onto an element's text settings; elements with null settings stay
 * unchanged.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import app.model.FontVariant

class ApplyFontVariantBoldStyle(
  private val fs: FontVariant
) : (EditorElement) -> Unit {
  override fun invoke(element: EditorElement) {
    element.textSettings?.bold = fs.isBold
  }
}
