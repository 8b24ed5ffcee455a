/*
 * Adapts Android's TextWatcher to three optional Kotlin lambdas. Each watcher method rejects a
 * null text, then forwards its arguments unchanged to the matching lambda. When that lambda is
 * null, the event is dropped.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.internal.Intrinsics;

public final class CallbackTextWatcher implements TextWatcher {
   /**
    * Both four-argument callbacks share one type, so the compiler cannot catch them being swapped.
    */
   public final Function4<CharSequence, Integer, Integer, Integer, Unit> beforeTextCallback;
   public final Function4<CharSequence, Integer, Integer, Integer, Unit> onTextCallback;
   public final Function1<Editable, Unit> afterTextCallback;

   @Override
   public void afterTextChanged(Editable s) {
      Intrinsics.checkNotNullParameter(s, "s");
      Function1<Editable, Unit> callback = this.afterTextCallback;
      if (callback != null) {
         callback.invoke(s);
      }

   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      Intrinsics.checkNotNullParameter(s, "s");
      Function4<CharSequence, Integer, Integer, Integer, Unit> callback = this.beforeTextCallback;
      if (callback != null) {
         callback.invoke(s, start, count, after);
      }

   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      Intrinsics.checkNotNullParameter(s, "s");
      Function4<CharSequence, Integer, Integer, Integer, Unit> callback = this.onTextCallback;
      if (callback != null) {
         callback.invoke(s, start, before, count);
      }

   }

   /**
    * Parameters come in the order after, before, on, which differs from the field order. Passing
    * them in field order would route events to the wrong callback.
    */
   public CallbackTextWatcher(Function1 afterTextCallback, Function4 beforeTextCallback, Function4 onTextCallback) {
      this.beforeTextCallback = beforeTextCallback;
      this.onTextCallback = onTextCallback;
      this.afterTextCallback = afterTextCallback;
   }
}
