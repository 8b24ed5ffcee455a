package app.model;

import com.dorderio.app.utilities.UtilsKt;

import common.Analytics;

public final class FontVariant implements Cloneable {
    public final FontFamily fontFamily;
    public String style;
    public final boolean synthetic;

    /**
     * Only bit 3 (value 8) of flags is read; it decides whether usage is logged. The variant built
     * here is never synthetic.
     */
    public FontVariant(FontFamily fontFamily, String style, int flags) {
        this(fontFamily, style, false, (flags & 8) != 0);
    }

    public FontVariant(FontFamily fontFamily, String style, boolean synthetic, boolean alsoLog) {
        e3.h_2.f(fontFamily, "fontFamily");
        e3.h_2.f(style, "style");
        this.fontFamily = fontFamily;
        this.style = style;
        this.synthetic = synthetic;
        if (alsoLog) {
            Analytics analytics = Analytics.INSTANCE;
            // Logging here means every construction with alsoLog set reports the family once, so
            // callers that only copy should pass false.
            androidx.appcompat.graphics.drawable.a_2.A("familyName", fontFamily.getFamily(), analytics, "Font used", 12);
        }
    }

    public final FontFamily getFontFamily() {
        return fontFamily;
    }

    public final String getStyle() {
        return style;
    }

    @Override
    public final Object clone() {
        // Clones the family too and passes alsoLog false, so a copy is never counted as a new use.
        return new FontVariant(fontFamily.clone(), style, synthetic, false);
    }

    public final boolean isBold() {
        // Weight 600 or above counts as bold, so semibold (600) already reports true.
        return UtilsKt.getFontWeight(style) >= 600;
    }

    public final boolean isItalic() {
        return UtilsKt.isItalicStyle(style);
    }
}
