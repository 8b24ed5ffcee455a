/*
 * Converts a length in density-independent pixels into screen pixels for the given context.
 */
package app.colorpicker.ui;

import android.content.Context;
import android.util.TypedValue;

public final class DimensionUtils {
    /**
     * Scales by the display density of the context's resources, so 2 dp on a density-3 screen
     * gives 6.0 px; the result is not rounded.
     */
    public static final float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
