/*
 * Gathers the app's colour resource ids from a single R class as static constants, giving core
 * views and themes one place to look up icon, background, accent, title, gray, refresh and neutral
 * accent colours.
 */
package app.resource;

import com.dorderio.certificates.R;

/** The colour resources the core views and themes read, by name. */
public final class ColorIds {
    /**
     * Never instantiated; the private constructor leaves only the static fields.
     */
    private ColorIds() {
    }

    public static final int iconActive = R.color.iconActive;
    public static final int iconInactive = R.color.iconInactive;
    public static final int primaryForeground = R.color.primaryForeground;
    public static final int background = R.color.background;
    public static final int backgroundLight = R.color.backgroundLight;
    public static final int accent = R.color.accent;
    public static final int accentForeground = R.color.accentForeground;
    public static final int title = R.color.title;
    public static final int gray1 = R.color.gray1;
    /**
     * refresh1 to refresh4 share their names with the attributes in AttrIds but are separate
     * colour ids.
     */
    public static final int refresh1 = R.color.refresh1;
    public static final int refresh2 = R.color.refresh2;
    public static final int refresh3 = R.color.refresh3;
    public static final int refresh4 = R.color.refresh4;
    public static final int lightThemeAccentNeutral = R.color.lightThemeAccentNeutral;
    public static final int darkThemeAccentNeutral = R.color.darkThemeAccentNeutral;
}
