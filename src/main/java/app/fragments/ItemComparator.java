package app.fragments;

import java.util.Comparator;

import app.model.FontFamily;
import kotlin.comparisons.ComparisonsKt;

/**
 * Orders font families by their family name only, using ComparisonsKt.compareValues on the two names.
 */
public final class ItemComparator<T> implements Comparator {

    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        // Throws ClassCastException if either item is not a FontDeleteMenuListener's FontFamily
        // type.
        return ComparisonsKt.compareValues(((FontFamily) first).getFamily(), ((FontFamily) second).getFamily());
    }
}
