package app.listeners3;

import androidx.palette.graphics.Palette;

import java.util.Comparator;

import app.search.FragmentUtils;

// Orders swatches from the largest population to the smallest
public final class SwatchPopulationComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        // Arguments are swapped on purpose: b before a gives descending population.
        return FragmentUtils.compareValues(((Palette.Swatch) b).getPopulation(), ((Palette.Swatch) a).getPopulation());
    }
}
