/*
 * Orders map entries whose keys are TemplateAssetType, ascending by a rank looked up from the
 * key's id in the supplied order map.
 */
package app.model;

import kotlin.comparisons.ComparisonsKt;
import com.dorderio.app.model.TemplateAssetType;

import java.util.Comparator;
import java.util.Map;

public final class AssetTypeOrderComparator<T> implements Comparator {
    public final Map order;

    public AssetTypeOrderComparator(Map order) {
        this.order = order;
    }

    @Override
    public final int compare(Object first, Object second) {

        Integer firstRank = (Integer) this.order.get(((TemplateAssetType)((Map.Entry)first).getKey()).getId());
        // An id missing from the map ranks 0, so with ranks {a=1, b=2} an unlisted type sorts
        // before both; each element must be a Map.Entry with a TemplateAssetType key or the casts
        // throw.
        Object defaultVal = 0;
        if (firstRank == null)
            firstRank = (Integer) defaultVal;

        Integer secondRank = (Integer) this.order.get(((TemplateAssetType)((Map.Entry)second).getKey()).getId());
        if (secondRank == null)
            secondRank = (Integer) defaultVal;

        return ComparisonsKt.compareValues(firstRank, secondRank);
    }
}
