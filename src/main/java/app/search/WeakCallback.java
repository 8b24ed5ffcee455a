/*
 * Picasso Callback that reports a success as true and an error as false to a required callback.
 * The target is held weakly and passed as its first argument. If the target was collected, nothing
 * is reported. The error's exception is never passed on.
 */
package app.search;

import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class WeakCallback<T> implements Callback {
   public final Function2<T, Boolean, Unit> callback;
   public final WeakReference<T> ref;

   /**
    * The target may be null; the callback then never runs.
    */
   public WeakCallback(T ref, Function2<? super T, ? super Boolean, Unit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      this.callback = (Function2<T, Boolean, Unit>)callback;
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
