/*
 * Lazily yields the formats in a group for which Format.isPrintable is true, in their original
 * order.
 */
package com.dorderio.app.utilities

import app.model.DesignFormat as Format
import app.model.FormatGroup

object PrintableFormatsMapper : (FormatGroup) -> Sequence<Format> {
    override fun invoke(category: FormatGroup): Sequence<Format> = category.formats.asSequence().filter(Format::isPrintable)
}
