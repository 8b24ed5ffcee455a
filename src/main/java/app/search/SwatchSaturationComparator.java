/*
 * Orders Palette swatches by saturation, element 1 of getHsl, through FragmentUtils.compareFloats.
 * Non-swatch elements fail the cast with ClassCastException.
 */
package app.search;

import androidx.palette.graphics.Palette;

import java.util.Comparator;

public final class SwatchSaturationComparator<T> implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return FragmentUtils.compareFloats(((Palette.Swatch)first).getHsl()[1], ((Palette.Swatch)second).getHsl()[1]);
    }
}
