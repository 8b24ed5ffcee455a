/*
 * Routes clicks on the URL spans of a TextView to a caller's callback while keeping arrow-key text
 * selection. applySelectableLinks swaps each URLSpan for one whose onClick hands its URL to the
 * callback, and installs the shared instance only when the text has links. onTouchEvent then turns
 * a finger-up into a click on the span under the touch.
 */
package app.search;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ArrowKeyMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SelectableLinkMovement extends ArrowKeyMovementMethod {
    /**
     * One shared instance with no fields, so every view using it gets the same object.
     */
    public static final SelectableLinkMovement instance = new SelectableLinkMovement();

    /**
     * Edits the text in place when it is already a SpannableString; otherwise it works on a copy
     * that is set back on the view. Spans reporting −1 for start or end are skipped. Each other
     * span is replaced by one with the same range and URL, so a click passes the URL string to
     * callback instead of URLSpan's own handling.
     */
    public final void applySelectableLinks(TextView tv, Function1 callback) {
        Intrinsics.checkNotNullParameter(tv, "tv");
        if (tv.getText() != null) {
            SpannableString spannableString = tv.getText() instanceof SpannableString ? (SpannableString) tv.getText() : null;
            if (spannableString == null) {
                spannableString = new SpannableString(tv.getText());
            }
            URLSpan[] uRLSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
            Intrinsics.checkNotNullExpressionValue(uRLSpans, "spans");
            int length = uRLSpans.length;
            int index = 0;
            while (index < length) {
                URLSpan uRLSpan = uRLSpans[index];
                index++;
                int spanStart = spannableString.getSpanStart(uRLSpan);
                int spanEnd = spannableString.getSpanEnd(uRLSpan);
                if (spanStart > -1 && spanEnd > -1) {
                    spannableString.removeSpan(uRLSpan);
                    spannableString.setSpan(new URLSpan(uRLSpan.getURL()) {
                        @Override
                        public void onClick(android.view.View widget) {
                            callback.invoke(getURL());
                        }
                    }, spanStart, spanEnd, 0);
                }
            }
            if (!(tv.getText() instanceof SpannableString)) {
                tv.setText(spannableString);
            }
            // Text without links gets the platform's plain arrow-key movement.
            tv.setMovementMethod(uRLSpans.length == 0 ? ArrowKeyMovementMethod.getInstance() : this);
        }
    }

    @Override // android.text.method.ArrowKeyMovementMethod
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Intrinsics.checkNotNullParameter(widget, "widget");
        Intrinsics.checkNotNullParameter(buffer, "buffer");
        Intrinsics.checkNotNullParameter(event, "event");
        // Only ACTION_UP, finger up, fires a click; the touch point is turned into a character
        // offset after padding and scroll, and only the first span there is clicked.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The same offset is passed as start and end, so only spans covering that one
            // character are returned.
            ClickableSpan[] spans = buffer.getSpans(widget.getLayout().getOffsetForHorizontal(widget.getLayout().getLineForVertical((((int) event.getY()) - widget.getTotalPaddingTop()) + widget.getScrollY()), ((int) event.getX()) - widget.getTotalPaddingLeft() + widget.getScrollX()), widget.getLayout().getOffsetForHorizontal(widget.getLayout().getLineForVertical((((int) event.getY()) - widget.getTotalPaddingTop()) + widget.getScrollY()), ((int) event.getX()) - widget.getTotalPaddingLeft() + widget.getScrollX()), ClickableSpan.class);
            Intrinsics.checkNotNullExpressionValue(spans, "spans");
            if (!(spans.length == 0)) {
                spans[0].onClick(widget);
            }
        }
        // The event is always passed on, so cursor and selection handling still run after a click.
        return super.onTouchEvent(widget, buffer, event);
    }
}
