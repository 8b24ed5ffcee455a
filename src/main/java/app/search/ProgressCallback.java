/*
 * Picasso Callback that shows a progress view when created and hides it when the load succeeds or
 * fails. It then reports the outcome, true or false, with the target to an optional callback. The
 * progress view and the target are held weakly, so a pending load does not keep them alive. A
 * collected target skips the callback.
 */
package app.search;

import android.view.View;

import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressCallback<T> implements Callback {
   public final Function2<T, Boolean, Unit> callback;
   public final WeakReference<View> progressRef;
   public final WeakReference<T> ref;

   @Override
   public void onError(Exception e) {
      View progress = this.progressRef.get();
      if (progress != null) {
         // INVISIBLE rather than GONE, so the view keeps its layout space.
         progress.setVisibility(View.INVISIBLE);
      }

      // Errors are reported as FALSE; the exception itself is not passed on.
      T target = this.ref.get();
      if (target != null) {
         Function2<T, Boolean, Unit> callback = this.callback;
         if (callback != null) {
            callback.invoke(target, Boolean.FALSE);
         }
      }

   }

   @Override
   public void onSuccess() {
      View progress = this.progressRef.get();
      if (progress != null) {
         progress.setVisibility(View.INVISIBLE);
      }

      T target = this.ref.get();
      if (target != null) {
         Function2<T, Boolean, Unit> callback = this.callback;
         if (callback != null) {
            callback.invoke(target, Boolean.TRUE);
         }
      }

   }

   /**
    * A null ref yields a reference that always returns null, so the callback never runs.
    */
   public ProgressCallback(View progress, T ref, Function2<? super T, ? super Boolean, Unit> callback) {
      Intrinsics.checkNotNullParameter(progress, "progress");
      // The cast is unchecked; it only narrows the wildcard types accepted by the constructor.
      this.callback = (Function2<T, Boolean, Unit>)callback;
      this.progressRef = new WeakReference<>(progress);
      this.ref = new WeakReference<>(ref);
      // The progress view is shown as soon as the callback is made.
      progress.setVisibility(View.VISIBLE);
   }
}
