package app.search;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Runs the action when the view's own IME action id fires, ignoring key-down events.
 */
public final class ImeActionListener implements TextView.OnEditorActionListener {
   public final TextView textView;
   public final d3.a_2 action;

   public ImeActionListener(TextView textView, d3.a_2 action) {
      this.textView = textView;
      this.action = action;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      TextView textView = this.textView;
      d3.a_2 action = this.action;
      e3.h_2.f(textView, "$this_onImeActionIf");
      e3.h_2.f(action, "$action");
      boolean unhandledOpenDefaultEvent;
      // Action 0 is ACTION_DOWN, so a hardware key's down event never counts as the action.
      if (event != null && event.getAction() == 0) {
         unhandledOpenDefaultEvent = true;
      } else {
         unhandledOpenDefaultEvent = false;
      }

      // With == chained, the result is true when the id match equals the action's result, or both
      // are false.
      return !unhandledOpenDefaultEvent && actionId == textView.getImeActionId() == ((Boolean)action.invoke()).booleanValue();
   }
}
