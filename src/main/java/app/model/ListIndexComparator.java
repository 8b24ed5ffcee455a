/*
 * Ranks FormatGroup items by their key's index in order: with order [a, b], a group keyed b
 * compares after one keyed a, and unknown keys lead.
 */
package app.model;

import java.util.Comparator;
import java.util.List;

public final class ListIndexComparator<T> implements Comparator {
    public final List order;

    @Override
    public final int compare(Object first, Object second) {
        FormatGroup lhs = (FormatGroup) first;
        int lhsIndex = order.indexOf(lhs.getKey());
        FormatGroup rhs = (FormatGroup) second;
        return Integer.compare(lhsIndex, order.indexOf(rhs.getKey()));
    }

    public ListIndexComparator(List order) {
        this.order = order;
    }
}
