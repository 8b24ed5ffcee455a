/*
 * Makes links in a TextView report their URL to a callback, while ArrowKeyMovementMethod keeps the
 * text selectable. applyTo rewrites the text's URLSpans and installs this movement method. Its
 * onTouchEvent then clicks the link under a lifted finger.
 */
package com.dorderio.core.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.jetbrains.annotations.NotNull;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;


public final class SelectableLinkMovementMethod extends ArrowKeyMovementMethod {
    public static final SelectableLinkMovementMethod INSTANCE = new SelectableLinkMovementMethod();

    public final void applyTo(TextView tv, boolean linkBare, final @NotNull Function1<? super String, Unit> action) {
        if (tv.getText() == null)
            return;

        CharSequence t = tv.getText();
        // An existing SpannableString is edited in place; any other text is copied into a new one,
        // which is set back on the view at the end.
        SpannableString s = (SpannableString) (t instanceof SpannableString ? t : null);

        if ( s == null )
            s = new SpannableString(tv.getText());

        if (linkBare) {
            // Linkify works on s, so the links it creates are replaced below along with existing
            // ones.
            Linkify.addLinks(s, Linkify.WEB_URLS); // Create links first where only bare text exists
        }

        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        URLSpan[] spec = spans;
        int index = 0;

        // Each URLSpan, including any that Linkify just added, is replaced by one whose onClick
        // passes the URL to action instead of the default handling. Spans that are not attached
        // report -1 for start or end and are skipped.
        for(int len = spans.length; index < len; ++index) {
            URLSpan it = spec[index];
            int start = s.getSpanStart(it);
            int end = s.getSpanEnd(it);

            if (start > -1 && end > -1) {
                s.removeSpan(it);
                s.setSpan(new URLSpan(it.getURL()) {
                    @Override
                    public void onClick(@NotNull View widget) {
                        String url = this.getURL();
                        action.invoke(url);
                    }
                }, start, end, 0);
            }
        }

        if (!(tv.getText() instanceof SpannableString))
            tv.setText(s);

        // With no links, the shared plain ArrowKeyMovementMethod is used, which keeps selection
        // but lacks the link clicking below.
        tv.setMovementMethod(spans.length == 0 ? getInstance() : this);
    }

    @Override
    public boolean onTouchEvent(@NotNull TextView widget, @NotNull Spannable buffer, @NotNull MotionEvent event) {
        // A link fires when the finger lifts, not when it goes down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Padding and scroll offsets turn the touch point into layout coordinates, which map
            // to a line and then a character offset. Only the first clickable span at that offset
            // is clicked.
            int x = (int)event.getX() - widget.getTotalPaddingLeft();
            x += widget.getScrollX();

            int y = (int)event.getY() - widget.getTotalPaddingTop();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);

            if (links.length != 0) {
                ClickableSpan link = links[0];
                link.onClick(widget);
            }
        }

        // The event is always passed on, so selection handling still sees every touch, including
        // the lift that clicked a link.
        return super.onTouchEvent(widget, buffer, event);
    }
}
