package app.search;

import android.view.KeyEvent;
import android.widget.TextView;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs the action on any IME action but a key-down event; only the view's own action id counts as
 * handled.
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
      // A hardware key's down event never counts as the action.
      if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
         unhandledOpenDefaultEvent = true;
      } else {
         unhandledOpenDefaultEvent = false;
      }

      // The action runs for any id (views keep the default id 0 while the keyboard sends e.g.
      // IME_ACTION_DONE); the event is handled only when the id matches and the action returns true.
      return !unhandledOpenDefaultEvent && ((Boolean)action.invoke()).booleanValue() && actionId == textView.getImeActionId();
   }
}
