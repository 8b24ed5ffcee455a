/*
 * Compares two FormatGroup items by the index of each key in order, so a key missing from the
 * list, at index -1, sorts before every listed key.
 */
package app.model;

import java.util.Comparator;
import java.util.List;

// Orders groups to match the expected order
public final class SortedListComparator<T> implements Comparator {
    public final List order;

    @Override
    public final int compare(Object first, Object second) {
        FormatGroup lhs = (FormatGroup) first;
        int lhsIndex = order.indexOf(lhs.getKey());
        FormatGroup rhs = (FormatGroup) second;
        return Integer.compare(lhsIndex, order.indexOf(rhs.getKey()));
    }

    public SortedListComparator(List order) {
        this.order = order;
    }
}
