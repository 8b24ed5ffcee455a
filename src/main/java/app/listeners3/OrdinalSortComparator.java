/*
 * Sorts ElementActionItem objects ascending by their action's enum ordinal; comparing another type
 * throws ClassCastException.
 */
package app.listeners3;

import java.util.Comparator;

import app.model.ElementActionItem;
import kotlin.comparisons.ComparisonsKt;

public final class OrdinalSortComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((ElementActionItem) first).action.ordinal(), ((ElementActionItem) second).action.ordinal());
    }
}
