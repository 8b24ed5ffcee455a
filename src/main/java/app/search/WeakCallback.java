package app.search;

import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

/**
 * Holds the target weakly so a pending image load does not keep it alive; the callback is skipped
 * once the target is collected.
 */
public final class WeakCallback<T> implements Callback {
   public final d3.p_2<T, Boolean, t2.l_2> callback;
   public final WeakReference<T> ref;

   public WeakCallback(T ref, d3.p_2<? super T, ? super Boolean, t2.l_2> callback) {
      e3.h_2.f(callback, "callback");
      this.callback = (d3.p_2<T, Boolean, t2.l_2>)callback;
      this.ref = new WeakReference<>(ref);
   }

   @Override
   public void onError(Exception e) {
      T target = this.ref.get();
      if (target != null) {
         this.callback.invoke(target, Boolean.FALSE);
      }

   }

   @Override
   public void onSuccess() {
      T target = this.ref.get();
      if (target != null) {
         this.callback.invoke(target, Boolean.TRUE);
      }

   }
}
