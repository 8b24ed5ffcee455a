/*
 * Orders StockMedia.Version objects by their longer side, passing max(width, height) of each as a
 * Float to FragmentUtils.compareValues. For example, a 1920×1080 version yields 1920 and an
 * 800×1200 one yields 1200; anything that is not a Version fails the cast.
 */
package app.formats;

import java.util.Comparator;

import app.search.FragmentUtils;
import com.dorderio.app.model.StockMedia;

public final class MediaSizeComparator<T> implements Comparator {
  @Override
  public final int compare(Object a, Object b) {
    StockMedia.Version a_ = (StockMedia.Version) a;
    Float valueOf = Float.valueOf(Math.max(a_.getWidth(), a_.getHeight()));
    StockMedia.Version b_ = (StockMedia.Version) b;
    Float valueOf_1 = Float.valueOf(Math.max(b_.getWidth(), b_.getHeight()));
    int result = FragmentUtils.compareValues(valueOf, valueOf_1);

    return result;
  }
}
