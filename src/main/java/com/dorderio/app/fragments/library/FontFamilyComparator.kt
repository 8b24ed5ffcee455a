/*
 * Orders font families by their family name, via compareValues (nulls sort first).
 */
package com.dorderio.app.fragments.library

import com.dorderio.app.model.FontFamily
import java.util.Comparator

class FontFamilyComparator : Comparator<FontFamily> {

    override fun compare(o1: FontFamily, o2: FontFamily) = compareValues(o1.family, o2.family)
}
