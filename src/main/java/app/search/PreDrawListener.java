/*
 * One-shot pre-draw check that runs a callback once a view is ready. Ready means the view is still
 * reachable and not detached, its parent view is still in a hierarchy, and the toolbar activity's
 * decor view has been laid out. Then it clears the activity's config-changed flag, releases
 * listeners through the owner with value 4, and calls back with the view. If the view or parent is
 * gone, it releases without calling back.
 */
package app.search;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.LayoutChangesKt;

import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
   public final Function1<Object, Unit> callback;
   /**
    * Null when no fragment was passed; isDetached receives that null.
    */
   public final WeakReference<Fragment> fragmentRef;
   public final DigitalSignerAdapter owner;
   public final WeakReference<View> parentViewRef;
   public final WeakReference<Object> viewRef;

   @Override
   public final boolean onPreDraw() {
      View view = (View) this.viewRef.get();
      if (view != null && !LayoutChangesKt.isDetached(view, this.fragmentRef)) {
         View parentView = this.parentViewRef.get();
         // A parent with no parent of its own is out of the hierarchy, which is handled like a
         // lost view below.
         if ((parentView != null ? parentView.getParent() : null) != null) {
            // Keep waiting while the activity is not ready to draw yet
            ToolbarActivity activity = HelpersKt.getToolbarActivityFromView(view);
            // A missing activity counts as ready; only a found activity whose decor view is not
            // laid out makes it wait.
            if (!(activity != null && !activity.isDecorViewLaidOut())) {
               ToolbarActivity currentActivity = HelpersKt.getToolbarActivityFromView(view);
               if (currentActivity != null) {
                  currentActivity.setConfigChanged(false);
               }
               DigitalSignerAdapter.releaseListeners(this.owner, view, this, null, 4);
               this.callback.invoke(view);
            }
            // True lets the frame draw; while still registered, the check repeats on the next
            // pre-draw.
            return true;
         }
      }

      // The view may be null here, after being collected; it is passed on as is.
      DigitalSignerAdapter.releaseListeners(this.owner, view, this, null, 4);
      return true;
   }

   public PreDrawListener(View view, View parentView, Fragment forceLaidOutIn, DigitalSignerAdapter owner, Function1 callback) {
      this.owner = owner;
      this.callback = callback;
      this.viewRef = new WeakReference<>(view);
      this.parentViewRef = new WeakReference<>(parentView);
      this.fragmentRef = forceLaidOutIn != null ? new WeakReference<>(forceLaidOutIn) : null;
   }
}
