/*
 * Sorts brand-kit content by id, highest first; the arguments go into compareValues swapped to
 * reverse the order, and a non-BrandKitContent argument throws ClassCastException.
 */
package app.model;

import com.dorderio.app.model.BrandKitContent;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class IdDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((BrandKitContent) second).id, ((BrandKitContent) first).id);
    }
}
