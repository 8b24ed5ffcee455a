/*
 * One style of a font family, such as "700italic", with a synthetic flag. Building a variant with
 * logging turned on reports a "Font used" analytics event carrying the family name; the
 * two-argument constructor and clone never log. isBold and isItalic derive their answers from the
 * style string through helpers.
 */
package app.model;

import com.dorderio.app.utilities.UtilsKt;

import app.billing2.AnalyticsLogger;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class FontVariant implements Cloneable {
    public final FontFamily fontFamily;
    public String style;
    public final boolean synthetic;

    public FontVariant(FontFamily fontFamily, String style, int flags) {
        // Only bit 8 of flags is read, and it turns logging on, while synthetic is always false
        // here. For example, flags 12 gives 12 & 8 = 8, so the use is logged.
        this(fontFamily, style, false, (flags & 8) != 0);
    }

    public FontVariant(FontFamily fontFamily, String style, boolean synthetic, boolean alsoLog) {
        Intrinsics.checkNotNullParameter(fontFamily, "fontFamily");
        Intrinsics.checkNotNullParameter(style, "style");
        this.fontFamily = fontFamily;
        this.style = style;
        this.synthetic = synthetic;
        if (alsoLog) {
            AnalyticsLogger analytics = AnalyticsLogger.INSTANCE;
            AnalyticsLogger.logEventWithFlags(analytics, "Font used", MapsKt.mapOf(new Pair<>("familyName", fontFamily.getFamily())), 12);
        }
    }

    /**
     * A variant picked in a font list; its use is not logged.
     */
    public FontVariant(FontFamily fontFamily, String style) {
        this(fontFamily, style, false, false);
    }

    public final FontFamily getFontFamily() {
        return fontFamily;
    }

    /**
     * The family under the name the font loaders use.
     */
    public final FontFamily getFont() {
        return fontFamily;
    }

    /**
     * The style under the name the font loaders use, e.g. "700italic".
     */
    public final String getGoogleVariant() {
        return style;
    }

    public final FontFamily component1() {
        return fontFamily;
    }

    public final String component2() {
        return style;
    }

    public final String getStyle() {
        return style;
    }

    @Override
    public final Object clone() {
        // Clones the family too, and passes false for logging so copying never reports another
        // use.
        return new FontVariant(fontFamily.clone(), style, synthetic, false);
    }

    public final boolean isBold() {
        // Bold means the helper reports a weight of 600 or more, e.g. 600 counts and 500 does not.
        return UtilsKt.getFontWeight(style) >= 600;
    }

    public final boolean isItalic() {
        return UtilsKt.isItalicStyle(style);
    }
}
