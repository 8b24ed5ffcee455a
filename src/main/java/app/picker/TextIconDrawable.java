/*
 * The constructor fixes the layout once: it builds the paints, measures the text and sets the
 * bounds from padding, circle, spacing and icon sizes. draw then places text and icon by
 * translating the canvas. onStateChange and setState keep text, background and icon colors in step
 * with the view state, while alpha and color filter apply only to the text paint.
 */
package app.picker;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawable in which an optional icon is drawn outside a leading circular background and vertically
 * centered text inside the circle; without a background only the text is drawn.
 */
public final class TextIconDrawable extends Drawable {

    public final String text;
    public final ColorStateList textColor;
    public final ColorStateList backgroundColor;
    public final float circleRadius;
    public final float startPadding;
    public final float iconSpacing;

    public final Paint backgroundPaint;
    public final Paint textPaint;

    public final Drawable icon;

    /**
     * Center of the text bounds relative to the baseline, negative for text above it; subtracting
     * it from a target y puts the text's visual center on that y.
     */
    public final float textCenterY;

    public TextIconDrawable(String text, ColorStateList textColor, float textSizePx, ColorStateList backgroundColor, float circleRadius, float startPadding, Drawable icon, float iconSpacing) {
        this.text = text;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.circleRadius = circleRadius;
        this.startPadding = startPadding;
        this.icon = icon;
        this.iconSpacing = iconSpacing;

        final Paint backgroundPaint;

        // A background circle is drawn only with both a color and a positive radius.
        if (backgroundColor == null || !(circleRadius > 0f))
            backgroundPaint = null;
        else {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(backgroundColor.getDefaultColor());
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.FILL);
        }

        this.backgroundPaint = backgroundPaint;

        final Paint textPaint = new Paint();
        textPaint.setColor(textColor.getDefaultColor());
        textPaint.setTextSize(textSizePx);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(true);
        textPaint.setStyle(Paint.Style.FILL);
        // Centered text is drawn at the circle's center x; left-aligned text starts at the
        // padding.
        textPaint.setTextAlign(backgroundPaint == null ? Paint.Align.LEFT : Paint.Align.CENTER);

        this.textPaint = textPaint;

        final Rect textBounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Example with padding 4, radius 12, spacing 6 and a 24 by 32 icon: width is 4+24+6+24 =
        // 58, and since half the icon height (16) exceeds 12, height is 32. Without the icon it is
        // 28 by 24. Without a background color it is padding plus text width by text height. The
        // int casts truncate floats.
        setBounds(0, 0, (int) (startPadding + (backgroundColor == null || icon == null ? (backgroundColor == null ? textBounds.width() : circleRadius * 2) : circleRadius * 2 + iconSpacing + icon.getIntrinsicWidth())), backgroundColor == null || icon == null || !(icon.getIntrinsicHeight() / 2f > circleRadius) ? (backgroundColor == null ? textBounds.height() : (int) (circleRadius * 2)) : icon.getIntrinsicHeight());

        textCenterY = textBounds.exactCenterY();

        if (icon != null)
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        if (backgroundPaint != null) {
            final float centerY = getBounds().exactCenterY();

            canvas.save();
            // The origin moves to the circle's center x and top y, so the circle is drawn at (0,
            // radius).
            canvas.translate(startPadding + circleRadius, centerY - circleRadius);
            canvas.drawCircle(0, circleRadius, circleRadius, backgroundPaint);
            // Example: text bounds from -10 to 0 give textCenterY -5, so the baseline lands at
            // radius + 5 and the text centers on the circle.
            canvas.drawText(text, 0, circleRadius - textCenterY, textPaint);
            canvas.restore();

            if (icon != null) {
                canvas.save();
                canvas.translate(startPadding + circleRadius * 2 + iconSpacing, centerY - icon.getIntrinsicHeight() / 2f);
                icon.draw(canvas);
                canvas.restore();
            }
        } else {
            final boolean noTranslate = startPadding == 0f;
            if (!noTranslate) {
                canvas.save();
                canvas.translate(startPadding, 0);
            }

            // Without a background the text is vertically centered in the bounds and no icon is drawn.
            canvas.drawText(text, 0, getBounds().exactCenterY() - textCenterY, textPaint);

            if (!noTranslate)
                canvas.restore();
        }
    }

    @Override
    public boolean onStateChange(int[] state) {
        boolean textColorChanged = false;

        int color = textColor.getColorForState(state, textColor.getDefaultColor());

        if (color != textPaint.getColor()) {
            // Text color is updated before the background check, so the early return below never
            // skips it.
            textPaint.setColor(color);
            textColorChanged = true;
        }

        if (backgroundPaint != null) {
            ColorStateList backgroundColor = this.backgroundColor;

            if (backgroundColor != null) {
                color = backgroundColor.getColorForState(state, backgroundColor.getDefaultColor());

                if (color != backgroundPaint.getColor()) {
                    backgroundPaint.setColor(color);

                    return true;
                }
            }
        }

        return textColorChanged;
    }

    @Override
    public boolean setState(int[] stateSet) {
        Drawable icon = this.icon;
        // The icon's state is set before super, so the || below cannot skip it.
        boolean iconChanged = icon != null && icon.setState(stateSet);

        return super.setState(stateSet) || iconChanged;
    }

    /**
     * @return {@code android.graphics.PixelFormat.TRANSLUCENT}.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        textPaint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }
}
