/*
 * Forwards a view's detach from its window to DigitalSignerAdapter.releaseListeners, passing the
 * view, null third, this listener fourth and the value 2. Attaching only null-checks the view.
 */
package app.search;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
   public final DigitalSignerAdapter owner;

   public AttachStateListener(DigitalSignerAdapter owner) {
      this.owner = owner;
   }

   @Override
   public void onViewDetachedFromWindow(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      DigitalSignerAdapter.releaseListeners(this.owner, view, null, this, 2);
   }

   @Override
   public void onViewAttachedToWindow(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
   }
}
