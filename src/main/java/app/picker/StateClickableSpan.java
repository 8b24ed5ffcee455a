/*
 * Clickable span whose text color and background follow a pressed flag.
 */
package app.picker;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span that, when requested, updates its visual state to indicate it's being pressed
 * on/off
 */
public abstract class StateClickableSpan extends ClickableSpan {

    public final int normalColor;
    public final int pressedColor;
    public final int pressedBackgroundColor;

    /**
     * Read only in updateDrawState, so a change shows once the text is redrawn.
     */
    public boolean pressed;

    public StateClickableSpan(int normalColor, int pressedColor, int pressedBackgroundColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.pressedBackgroundColor = pressedBackgroundColor;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // super sets the link color and underline first; both are then overridden, so the span is
        // never underlined.
        super.updateDrawState(ds);

        ds.setColor(pressed ? pressedColor : normalColor);
        ds.bgColor = pressed ? pressedBackgroundColor : Color.TRANSPARENT;
        ds.setUnderlineText(false);
    }
}
