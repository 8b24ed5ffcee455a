/*
 * Handles touches on a TextView so the StateClickableSpan under the finger shows as pressed and
 * selected. It is released when the finger slides off, and LinkMovementMethod clicks it when the
 * gesture ends on it. A static field carries the pressed span across the events of a gesture.
 */
package app.picker;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Objects;
import kotlin.collections.ArraysKt;

/**
 * Marks the clickable span under the finger as pressed and selects it while it is being touched.
 */
public final class LinkTouchHandler extends LinkMovementMethod {

  /**
   * Static, so it is shared by every TextView using this class and holds at most one pressed span.
   */
  public static StateClickableSpan pressedSpan;

  public static StateClickableSpan findClickableSpan(TextView textView, Spannable spannable, MotionEvent motionEvent) {
    // Touch coordinates move into layout space by removing padding and adding scroll before the
    // character offset is looked up.
    final int x = (int) motionEvent.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
    final int y = (int) motionEvent.getY() - textView.getTotalPaddingTop() + textView.getScrollY();

    final Layout layout = textView.getLayout();
    final int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

    final StateClickableSpan[] links = spannable.getSpans(offset, offset, StateClickableSpan.class);

    return ArraysKt.firstOrNull(links);
  }

  @Override
  public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
    StateClickableSpan link;

      if (textView != null && spannable != null && motionEvent != null) {
          switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
              link = findClickableSpan(textView, spannable, motionEvent);

              pressedSpan = link;

              if (link != null) {
                  link.pressed = true;
                  Selection.setSelection(spannable, spannable.getSpanStart(link), spannable.getSpanEnd(link));
              }

              break;
          case MotionEvent.ACTION_MOVE:
              link = findClickableSpan(textView, spannable, motionEvent);
              StateClickableSpan press = pressedSpan;

              // The finger left the pressed span: release it
              if (press != null && !Objects.equals(link, press)) {
                  StateClickableSpan unlink = pressedSpan;

                  if (unlink != null)
                    unlink.pressed = false;

                  pressedSpan = null;
                  Selection.removeSelection(spannable);
              }

              break;
          default:
              StateClickableSpan released = pressedSpan;
              if (released != null) {
                  released.pressed = false;
                  // super runs only when a span was pressed; on ACTION_UP LinkMovementMethod then
                  // clicks the span at the touch point.
                  super.onTouchEvent(textView, spannable, motionEvent);
              }

              pressedSpan = null;
              Selection.removeSelection(spannable);
          }
      }

      return true;
  }

  public static final LinkTouchHandler instance = new LinkTouchHandler();
}
