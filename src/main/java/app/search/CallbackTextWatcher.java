package app.search;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Forwards each TextWatcher event to an optional callback; a null callback makes that event a
 * no-op.
 */
public final class CallbackTextWatcher implements TextWatcher {
   public final d3.r_2<CharSequence, Integer, Integer, Integer, t2.l_2> beforeTextCallback;
   public final d3.r_2<CharSequence, Integer, Integer, Integer, t2.l_2> onTextCallback;
   public final d3.l_2<Editable, t2.l_2> afterTextCallback;

   @Override
   public void afterTextChanged(Editable s) {
      e3.h_2.f(s, "s");
      d3.l_2<Editable, t2.l_2> callback = this.afterTextCallback;
      if (callback != null) {
         callback.invoke(s);
      }

   }

   @Override
   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      e3.h_2.f(s, "s");
      d3.r_2<CharSequence, Integer, Integer, Integer, t2.l_2> callback = this.beforeTextCallback;
      if (callback != null) {
         callback.invoke(s, start, count, after);
      }

   }

   @Override
   public void onTextChanged(CharSequence s, int start, int before, int count) {
      e3.h_2.f(s, "s");
      d3.r_2<CharSequence, Integer, Integer, Integer, t2.l_2> callback = this.onTextCallback;
      if (callback != null) {
         callback.invoke(s, start, before, count);
      }

   }

   /**
    * The order of the parameters differs from the order of the fields; afterTextCallback comes
    * first.
    */
   public CallbackTextWatcher(d3.l_2 afterTextCallback, d3.r_2 beforeTextCallback, d3.r_2 onTextCallback) {
      this.beforeTextCallback = beforeTextCallback;
      this.onTextCallback = onTextCallback;
      this.afterTextCallback = afterTextCallback;
   }
}
