package app.listeners3;

import java.util.Comparator;

import app.model.ElementActionItem;

/**
 * Orders items by the declaration order of their action enum; casts fail if a non
 * ElementActionItem is compared.
 */
public final class OrdinalSortComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return h0.e.x(((ElementActionItem) t).action.ordinal(), ((ElementActionItem) t2).action.ordinal());
    }
}
