/*
 * Orders ElementActionItem objects by the declaration order of their action enum; any other
 * argument type fails with ClassCastException.
 */
package app.listeners3;

import java.util.Comparator;

import app.model.ElementActionItem;
import kotlin.comparisons.ComparisonsKt;

public final class OrdinalComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(((ElementActionItem) first).action.ordinal(), ((ElementActionItem) second).action.ordinal());
    }
}
