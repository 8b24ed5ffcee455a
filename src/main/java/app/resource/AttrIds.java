/*
 * Collects theme attribute ids from AppCompat, Material and the app's own R class under short
 * names in one holder, so core views can refer to them without importing each R class.
 */
package app.resource;

import com.dorderio.certificates.R;

/** The theme attributes the core views read, by name. */
public final class AttrIds {
    /**
     * The private constructor keeps this a pure constant holder.
     */
    private AttrIds() {
    }

    public static final int colorAccent = androidx.appcompat.R.attr.colorAccent;
    public static final int actionBarSize = androidx.appcompat.R.attr.actionBarSize;
    public static final int colorSurface = com.google.android.material.R.attr.colorSurface;
    public static final int colorOnPrimary = com.google.android.material.R.attr.colorOnPrimary;
    public static final int colorAccentForeground = R.attr.colorAccentForeground;
    public static final int colorTitle = R.attr.colorTitle;
    public static final int refresh1 = R.attr.refresh1;
    public static final int refresh2 = R.attr.refresh2;
    public static final int refresh3 = R.attr.refresh3;
    public static final int refresh4 = R.attr.refresh4;
}
