package app.billing2;

import java.util.Comparator;
import java.util.Date;

import app.model.ScheduledPost;

/**
 * Orders ScheduledPost entries by a Date derived from each post's getTimes(). Both arguments must
 * be ScheduledPost instances, or the casts throw.
 */
public final class DateComparator<T> implements Comparator {

    @Override
    public int compare(Object first, Object second) {
        return h0.e.x((Date) kotlin.collections.c_2.A3(((ScheduledPost) first).getTimes()), (Date) kotlin.collections.c_2.A3(((ScheduledPost) second).getTimes()));
    }
}
