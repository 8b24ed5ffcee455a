/*
 * Orders DesignFormat items by an additive key, in ascending order. Availability adds 0, or 1000
 * when it is 0L, custom adds 10000, and then the URL length is added, or 100000 for an empty URL.
 * For example, an available non-custom item with a 40-character URL scores 40, while an
 * unavailable custom item with no URL scores 111000 and sorts last.
 */
package app.billing2;

import java.util.Comparator;

import app.model.DesignFormat;
import kotlin.comparisons.ComparisonsKt;

public final class ItemSortComparator<T> implements Comparator {

    @Override
    public final int compare(Object element1, Object element2) {
        int t1;
        int t2;
        DesignFormat item1 = (DesignFormat) element1;
        int key1 = item1.getAvailability() != 0L ? 0 : 1000;
        key1 += item1.isCustom() ? 10000 : 0;
        if (item1.getUrl().length() > 0) {
            t1 = item1.getUrl().length();
        } else {
            t1 = 100000;
        }
        Integer first = key1 + t1;
        DesignFormat item2 = (DesignFormat) element2;
        int key2 = item2.getAvailability() != 0L ? 0 : 1000;
        key2 += item2.isCustom() ? 10000 : 0;
        if (item2.getUrl().length() > 0) {
            t2 = item2.getUrl().length();
        } else {
            t2 = 100000;
        }
        return ComparisonsKt.compareValues(first, key2 + t2);
    }
}
