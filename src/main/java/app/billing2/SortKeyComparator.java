/*
 * Sorts ScheduledPost items by modified value in ascending order, and Kotlin's compareValues
 * places null before any other value.
 */
package app.billing2;

import java.util.Comparator;

import app.model.ScheduledPost;
import kotlin.comparisons.ComparisonsKt;

public final class SortKeyComparator<T> implements Comparator {

    @Override
    public final int compare(Object element1, Object element2) {
        return ComparisonsKt.compareValues(((ScheduledPost) element1).getModified(), ((ScheduledPost) element2).getModified());
    }
}
