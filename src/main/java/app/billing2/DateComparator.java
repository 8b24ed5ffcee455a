package app.billing2;

import java.util.Comparator;
import java.util.Date;

import app.model.ScheduledPost;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;

/**
 * Orders ScheduledPost entries by a Date derived from each post's getTimes(). Both arguments must
 * be ScheduledPost instances, or the casts throw.
 */
public final class DateComparator<T> implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return ComparisonsKt.compareValues((Date) CollectionsKt.first(((ScheduledPost) first).getTimes()), (Date) CollectionsKt.first(((ScheduledPost) second).getTimes()));
    }
}
