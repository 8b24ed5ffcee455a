/*
 * Orders stock media versions ascending by their larger dimension; for example, 1920x1080 (key
 * 1920) sorts after 1280x1280 (key 1280).
 */
package app.editor;

import com.dorderio.app.model.StockMedia;

import java.util.Comparator;

import app.search.FragmentUtils;

public final class MaxSizeComparator<T> implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object o, Object o1) {
        StockMedia.Version version = (StockMedia.Version) o;
        Float size = Math.max(version.getWidth(), version.getHeight());
        StockMedia.Version otherVersion = (StockMedia.Version) o1;
        return FragmentUtils.compareValues(size, Math.max(otherVersion.getWidth(), otherVersion.getHeight()));
    }
}
