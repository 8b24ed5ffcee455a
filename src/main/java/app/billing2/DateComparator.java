/*
 * Orders ScheduledPost objects by the first entry of each post's times list; an empty times list
 * makes compare throw NoSuchElementException.
 */
package app.billing2;

import java.util.Comparator;

import app.model.ScheduledPost;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

public final class DateComparator<T> implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return ComparisonsKt.compareValues(CollectionsKt.first(((ScheduledPost) first).getTimes()), CollectionsKt.first(((ScheduledPost) second).getTimes()));
    }
}
