/*
 * Draws a text element on a canvas through a cached StaticLayout. updateLayout turns the text,
 * color and TextSettings styles into a TextPaint and optional bullet spans, wraps them at the
 * fixed width, and sets height to the laid-out text height. draw builds the layout on first use,
 * then paints it under the element's matrix. Later changes to text, color or settings take effect
 * only when updateLayout runs again, since draw reuses any existing layout.
 */
package app.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.BulletSpan;

import com.dorderio.app.model.TextSettings;
import com.dorderio.app.utilities.editor.BulletSpanCompat;


import app.util.ThemeUtils;


import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class TextSticker extends ElementSource {
    public final TextSettings textSettings;
    public String text;
    /**
     * A color string parsed at layout time; one that fails to parse draws as opaque black.
     */
    public String textColor;

    // The rich text of a brand kit text the sticker was made from, null for plain text
    public String html;

    /**
     * Null until the first valid updateLayout; draw reuses it once built.
     */
    public StaticLayout layout;
    public final TextPaint textPaint;

    public TextSticker(TextSettings textSettings, String text, String textColor, int width, int height) {
        Intrinsics.checkNotNullParameter(textSettings, "textSettings");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(textColor, "textColor");

        this.textSettings = textSettings;
        this.text = text;
        this.textColor = textColor;
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Width is the wrap width; height is replaced by the laid-out height once a layout is
        // built.
        super.width = width;
        super.height = height;
    }

    // Bits 2, 4, 8 and 16 of defaults select the default text, color, width and height
    public TextSticker(TextSettings textSettings, String text, String textColor, int defaults) {
        // With defaults 4 | 8 | 16 = 28 the text is kept, color becomes #000000, width 200 dp in
        // pixels and height a quarter of that. A clear width bit gives width 0, so no layout is
        // built until width is set.
        this(textSettings, (defaults & 2) != 0 ? "" : text, (defaults & 4) != 0 ? "#000000" : textColor,
                (defaults & 8) != 0 ? ThemeUtils.dpToPxInt(200) : 0,
                (defaults & 0x10) != 0 ? ThemeUtils.dpToPxInt(200) / 4 : 0);
    }

    /** Black text in a 200 by 50 dp box, as new text elements start. */
    public TextSticker(TextSettings textSettings, String text) {
        // Bit 2 is clear here, so the given text is kept.
        this(textSettings, text, "#000000", 4 | 8 | 0x10);
    }

    public TextSticker(TextSettings textSettings, String text, String html) {
        this(textSettings, text);
        // Set after the delegate constructor, so it is null for every other constructor.
        this.html = html;
    }

    @Override
    public final void setAlpha(int value) {
        super.setAlpha(value);
        // The paint alpha is the element alpha scaled by opacity and rounded: 255 at opacity 0.5
        // gives 127.5, which rounds to 128.
        textPaint.setAlpha(MathKt.roundToInt(value * opacity));
    }

    public final void updateLayout() {
        // Empty text or a zero width leaves layout and height as they were, so draw shows nothing
        // until a layout exists.
        boolean isValid = (text.length() > 0) && (width > 0);

        if (isValid) {
            textPaint.setTextSize(textSettings.getFontSize());
            Integer color = ThemeUtils.parseColor(6, textColor);
            textPaint.setColor(color != null ? color : 0xff000000);
            // Alpha is set again after setColor, since setColor replaces the paint alpha with the
            // color's own.
            textPaint.setAlpha(MathKt.roundToInt(alpha * opacity));

            textPaint.setUnderlineText(textSettings.getUnderlined());
            // Paint letter spacing is in ems, so the setting is divided by the text size: 12 at
            // size 48 gives 0.25.
            textPaint.setLetterSpacing(textSettings.getLetterSpacing() / textPaint.getTextSize());

            Layout.Alignment layoutAlignment;
            switch (textSettings.getAlignment()) {
                case left: { layoutAlignment = Layout.Alignment.ALIGN_NORMAL; break; }
                case center: { layoutAlignment = Layout.Alignment.ALIGN_CENTER; break; }
                case right: { layoutAlignment = Layout.Alignment.ALIGN_OPPOSITE; break; }
                // Any other alignment falls back to normal, the same as left.
                default: { layoutAlignment = Layout.Alignment.ALIGN_NORMAL; break; }
            }

            CharSequence content = text;
            if (textSettings.getUppercase())
                content = text.toUpperCase(Locale.getDefault());
            if (textSettings.getBulletPoints()) {
                SpannableString spannableString = new SpannableString(content);
                content = spannableString;
                Matcher matcher = Pattern.compile("[^\n]+").matcher(content); // Don't apply bullets to empty lines
                // Each span covers one non-empty line, with a gap of one text size and a bullet
                // radius of an eighth of it: size 48 gives gap 48 and radius 6. Below API 28 a
                // compat span with the same values is used.
                while (matcher.find())
                    spannableString.setSpan(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                            new BulletSpan((int) textPaint.getTextSize(), textPaint.getColor(), (int) (textPaint.getTextSize() / 8)) :
                            new BulletSpanCompat((int) textPaint.getTextSize(), textPaint.getColor(), (int) (textPaint.getTextSize() / 8)),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // StaticLayout.Builder is only available from API 23
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Both paths use multiplier 1.0 and add the paragraph spacing between lines, so
                // the layout matches on either API level.
                layout = new StaticLayout(content, textPaint, width,
                        layoutAlignment, 1.0f, textSettings.getParagraphSpacing(), true);
            } else {
                layout = StaticLayout.Builder.obtain(content, 0, content.length(), textPaint, width)
                    .setAlignment(layoutAlignment)
                    .setLineSpacing(textSettings.getParagraphSpacing(), 1.0f)
                    .build();
            }
            // Height follows the laid-out text, so the element's bounds grow or shrink with line
            // count.
            height = layout.getHeight();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");

        // The first draw builds the layout lazily.
        if (layout == null)
            updateLayout();

        // Still null when the text is empty or width is 0; nothing is drawn then.
        if(layout != null) {
            // save and restore keep the element's matrix from affecting later drawing on the same
            // canvas.
            canvas.save();
            canvas.concat(matrix);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final int getAlpha() {
        // Returns the stored 0 to 255 alpha, not the paint alpha that has opacity applied.
        return alpha;
    }

}
