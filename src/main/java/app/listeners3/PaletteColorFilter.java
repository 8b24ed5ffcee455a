/*
 * Palette filter that rejects one excluded color, pure white, pure black and any color already in
 * the given list.
 */
package app.listeners3;

import androidx.palette.graphics.Palette;

import java.util.List;

public final class PaletteColorFilter implements Palette.Filter {
    public final int excludedColor;
    /**
     * Raw list of boxed Integer colors; contains compares with equals, so rgb is boxed before the
     * lookup.
     */
    public final List colors;

    public PaletteColorFilter(int i, List list) {
        this.excludedColor = i;
        this.colors = list;
    }

    @Override
    public final boolean isAllowed(int rgb, float[] hsl) {
        int i = this.excludedColor;
        List list = this.colors;
        // Skips the excluded color, pure white, pure black and colors already picked
        if (rgb == i || rgb == -1 || rgb == -16777216 || list.contains(Integer.valueOf(rgb))) {
            return false;
        }
        return true;
    }
}
