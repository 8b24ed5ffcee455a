package app.search;

import android.view.View;

import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

/**
 * Shows the progress view while loading, then hides it on either outcome before notifying a
 * still-live target.
 */
public final class ProgressCallback<T> implements Callback {
   public final d3.p_2<T, Boolean, t2.l_2> callback;
   public final WeakReference<View> progressRef;
   public final WeakReference<T> ref;

   @Override
   public void onError(Exception e) {
      View progress = this.progressRef.get();
      if (progress != null) {
         // 4 is View.INVISIBLE, so the view keeps its layout space.
         progress.setVisibility(4);
      }

      T target = this.ref.get();
      if (target != null) {
         d3.p_2<T, Boolean, t2.l_2> callback = this.callback;
         if (callback != null) {
            callback.invoke(target, Boolean.FALSE);
         }
      }

   }

   @Override
   public void onSuccess() {
      View progress = this.progressRef.get();
      if (progress != null) {
         progress.setVisibility(4);
      }

      T target = this.ref.get();
      if (target != null) {
         d3.p_2<T, Boolean, t2.l_2> callback = this.callback;
         if (callback != null) {
            callback.invoke(target, Boolean.TRUE);
         }
      }

   }

   public ProgressCallback(View progress, T ref, d3.p_2<? super T, ? super Boolean, t2.l_2> callback) {
      e3.h_2.f(progress, "progress");
      this.callback = (d3.p_2<T, Boolean, t2.l_2>)callback;
      this.progressRef = new WeakReference<>(progress);
      this.ref = new WeakReference<>(ref);
      // 0 is View.VISIBLE; the progress view is shown as soon as the callback is made.
      progress.setVisibility(0);
   }
}
