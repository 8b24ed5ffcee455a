package app.search;

import android.view.KeyEvent;
import android.widget.TextView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs the action when the view's own IME action id fires, ignoring key-down events.
 */
public final class ImeActionListener implements TextView.OnEditorActionListener {
   public final TextView textView;
   public final Function0 action;

   public ImeActionListener(TextView textView, Function0 action) {
      this.textView = textView;
      this.action = action;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      TextView textView = this.textView;
      Function0 action = this.action;
      Intrinsics.checkNotNullParameter(textView, "$this_onImeActionIf");
      Intrinsics.checkNotNullParameter(action, "$action");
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
