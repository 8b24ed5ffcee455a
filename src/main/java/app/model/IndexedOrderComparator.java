/*
 * Sorts FormatGroup items by where their key appears in the given list; a key absent from it gets
 * index -1 and sorts first, and any other type fails the cast.
 */
package app.model;

import java.util.Comparator;
import java.util.List;

public final class IndexedOrderComparator<T> implements Comparator {
    public final List order;

    @Override
    public final int compare(Object first, Object second) {
        FormatGroup lhs = (FormatGroup) first;
        int lhsIndex = order.indexOf(lhs.getKey());
        FormatGroup rhs = (FormatGroup) second;
        return Integer.compare(lhsIndex, order.indexOf(rhs.getKey()));
    }

    public IndexedOrderComparator(List order) {
        this.order = order;
    }
}
