package app.billing2;

import java.util.Comparator;

import app.model.ScheduledPost;

/**
 * Orders scheduled posts by their modified value, ascending.
 */
public final class SortKeyComparator<T> implements Comparator {

    @Override
    public final int compare(Object element1, Object element2) {
        return h0.e.x(((ScheduledPost) element1).getModified(), ((ScheduledPost) element2).getModified());
    }
}
