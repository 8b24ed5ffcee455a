package app.recycler;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.dorderio.core.base.recycler.Recycler;

import app.resource.ColorIds;
import app.util.ThemeUtils;

/**
 * A [RecyclerItemDecoration] that draws its labels in bold with the theme's primary text color.
 */
public final class BoldTextLabel extends RecyclerItemDecoration {

    public BoldTextLabel(Recycler<?> recycler, int paddingLeftPx) {
        // ColorIds.title is passed as the fallback for the theme's primary text color. The -1 and
        // 0 go to the base class unchanged.
        super(recycler,
                ThemeUtils.getThemeColor(recycler.getHostActivity(), android.R.attr.textColorPrimary,
                        ThemeUtils.getColor(ColorIds.title,
                                recycler.getHostActivity())), -1,
                0, paddingLeftPx, false);

        // The bold typeface is set once here and kept for every drawLabel call.
        this.textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    public final void drawLabel(Canvas c, int childPosition, RectF outerBounds,
                                String label, float contentX, float contentY) {
        // A null label draws nothing.
        if (label != null)
            c.drawText(label, contentX, contentY, this.textPaint);
    }
}
