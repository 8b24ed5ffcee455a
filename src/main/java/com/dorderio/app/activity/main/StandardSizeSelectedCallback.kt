/*
 * Fills the format creator's name, width, height and unit from the standard size at the chosen
 * index.
 */
package com.dorderio.app.activity.main

import androidx.core.view.get
import com.dorderio.app.model.Cache
import com.dorderio.core.util.trimmedText
import com.dorderio.core.util.normalizeDecimal
import app.model.FormatOption
import util.logToCrashlytics

internal class StandardSizeSelectedCallback(
  val allStandardCustomSizes: List<FormatOption>,
  val formatCreator: FormatCreatorView
) : (Number) -> Unit {
  override fun invoke(idx: Number) {
    val size = allStandardCustomSizes[idx.toInt()]

    val newName = formatCreator.nameField?.trimmedText()?.takeIf { it.isNotEmpty() }
    // The name is replaced unless the field holds non-empty text that matches no standard title.
    // "My Card" stays, while an empty field or an existing title is overwritten.
    val nameConflict = newName != null && allStandardCustomSizes.none { it.getTitle() == newName }

    if (!nameConflict)
      formatCreator.nameField?.setText(size.getTitle())
    formatCreator.widthField?.setText(size.size.width.toString().normalizeDecimal())
    formatCreator.heightField?.setText(size.size.height.toString().normalizeDecimal())

    try {
      formatCreator.unitDropDown?.apply {
        // Checks the dropdown child at the index of the first cached format whose name equals the
        // size's, ignoring case. If there is no match or the index is bad, it throws and the error
        // is only logged.
        check(get(Cache.userFormatsCache.indexOf(Cache.userFormatsCache.first { it.name.equals(size.name, true) })).id)
      }
    } catch (e: Throwable) {
      logToCrashlytics(e)
    }
  }
}
