package app.fragments;

import java.util.Comparator;

import model.FontFamily;

/**
 * Orders font families by their family name only, using h0.e.x on the two names.
 */
public final class ItemComparator<T> implements Comparator {

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Throws ClassCastException if either item is not a FontDeleteMenuListener's FontFamily
        // type.
        return h0.e.x(((FontFamily) obj).getFamily(), ((FontFamily) obj2).getFamily());
    }
}
