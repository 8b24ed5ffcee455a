/*
 * Provides a Comparator for sorting font families that hands the whole comparison to
 * FragmentUtils.compareValues on each family's getFamily() value, so ordering and null handling
 * follow that helper.
 */
package app.billing2;

import java.util.Comparator;

import app.model.FontFamily;
import app.search.FragmentUtils;

/**
 * Orders font families by their family name; the type parameter T is unused by the comparison.
 */
public final class FontFamilyNameComparator<T> implements Comparator<FontFamily> {
    @Override
    public final int compare(FontFamily o1, FontFamily o2) {
        return FragmentUtils.compareValues(o1.getFamily(), o2.getFamily());
    }
}
