/*
 * Paints recycler section labels whose background follows the activity's primary color at draw
 * time. The text color's luminance is measured once in the constructor. Each drawLabel call reads
 * the current primary color, fills the label rectangle with it, and then picks the text paint
 * color by comparing luminances.
 */
package app.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.dorderio.core.base.recycler.Recycler;

import app.util.ThemeUtils;

/**
 * A [RecyclerItemDecoration] that fills each label's bounds with the recycler's current color and
 * draws the text in its own color, or in black when that is too close to the fill in luminance.
 */
public final class AdaptiveTextLabel extends RecyclerItemDecoration {

    public final Paint paint;
    public final double backgroundLuminance;
    public final int darkColor = -16777216;

    public AdaptiveTextLabel(Recycler<?> recycler, float ySectionHeaders, float pinnedHorizontalMargin,
                             int paddingLeftPx, int defaultsMask) {
        // Each set bit of defaultsMask swaps one argument for a fixed value: 2 passes the theme
        // primary color (otherwise 0), 4 passes -1, 8 passes 0 for the margin and 0x10 passes 0
        // for the padding. For example, mask 0x0C sends -1 and 0 but keeps paddingLeftPx.
        super(recycler,
                (defaultsMask & 2) != 0 ? ThemeUtils.getPrimaryColor(recycler.getActivity2()) : 0,
                (defaultsMask & 4) != 0 ? -1.0F : ySectionHeaders,
                (defaultsMask & 8) != 0 ? 0.0F : pinnedHorizontalMargin,
                (defaultsMask & 0x10) != 0 ? 0 : paddingLeftPx, false);

        this.paint = new Paint();
        // Computed only once, while the fill color it is compared against is read again on every
        // draw.
        this.backgroundLuminance = ThemeUtils.getLuminance(this.textColor);

        // The color set here is replaced at the start of every drawLabel call, before anything is
        // painted.
        this.paint.setColor(ThemeUtils.getDefaultAccentColor(recycler.getActivity2()));
        this.textPaint.setColor(this.textColor);
    }

    @Override
    public final void drawLabel(Canvas c, int childPosition, RectF outerBounds,
                                String label, float contentX, float contentY) {
        int color = ThemeUtils.getPrimaryColor(this.recyclerRef.get().getActivity2());
        this.paint.setColor(color);
        double colorLuminance = ThemeUtils.getLuminance(color);
        double brightnessDifference = colorLuminance - this.backgroundLuminance;
        // Example: a fill luminance of 0.5 against a stored 0.35 differs by 0.15, so the text is
        // drawn dark; a fill of 0.6 differs by 0.25, so textColor is kept.
        this.textPaint.setColor(Math.abs(brightnessDifference) > 0.2 ? this.textColor : this.darkColor);

        c.drawRect(outerBounds, this.paint);
        if (label != null)
            c.drawText(label, contentX, contentY, this.textPaint);
    }
}
