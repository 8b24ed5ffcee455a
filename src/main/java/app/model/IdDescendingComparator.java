package app.model;

import com.dorderio.app.model.BrandKitContent;

import java.util.Comparator;

import app.search.FragmentUtils;

/**
 * Orders BrandKitContent by id from highest to lowest; anything else fails the cast.
 */
public final class IdDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return FragmentUtils.compareValues(((BrandKitContent) second).id, ((BrandKitContent) first).id);
    }
}
