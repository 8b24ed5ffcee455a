/*
 * Holds weak references to a global-layout listener and an attach-state listener set on a view.
 * removeListeners unregisters them and always leaves both references null when it returns. With a
 * null view, nothing is unregistered, but the references are still cleared.
 */
package app.search;

import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class ViewListenerHolder {
   public WeakReference<View.OnAttachStateChangeListener> attachListenerRef;
   public WeakReference<ViewTreeObserver.OnGlobalLayoutListener> globalLayoutListenerRef;

   // Bits 2 and 4 of mask take the stored listeners in place of the given ones.
   public static void removeListeners(ViewListenerHolder holder, View view, ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener, View.OnAttachStateChangeListener attachStateChangeListener, int mask) {
      // Value 6 sets both bits, so both stored listeners are used. With the bit set but the
      // reference empty or collected, the listener becomes null and nothing of that kind is
      // removed.
      if ((mask & 2) != 0) {
         Reference<ViewTreeObserver.OnGlobalLayoutListener> ref = holder.globalLayoutListenerRef;
         if (ref != null) {
            globalLayoutListener = ref.get();
            if (globalLayoutListener != null) {
               // The reference is read again and cleared so it no longer points at the listener.
               Reference<ViewTreeObserver.OnGlobalLayoutListener> current = holder.globalLayoutListenerRef;
               if (current != null) {
                  current.clear();
               }
               holder.globalLayoutListenerRef = null;
            } else {
               globalLayoutListener = null;
            }
         } else {
            globalLayoutListener = null;
         }
      }

      if ((mask & 4) != 0) {
         Reference<View.OnAttachStateChangeListener> ref = holder.attachListenerRef;
         if (ref != null) {
            attachStateChangeListener = ref.get();
            if (attachStateChangeListener != null) {
               Reference<View.OnAttachStateChangeListener> current = holder.attachListenerRef;
               if (current != null) {
                  current.clear();
               }
               holder.attachListenerRef = null;
            } else {
               attachStateChangeListener = null;
            }
         } else {
            attachStateChangeListener = null;
         }
      }

      if (globalLayoutListener != null && view != null) {
         ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
         if (viewTreeObserver != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener);
         }
      }

      // This runs whatever the mask, so the stored global reference is dropped even when the given
      // listener was used.
      Reference<ViewTreeObserver.OnGlobalLayoutListener> globalRef = holder.globalLayoutListenerRef;
      if (globalRef != null) {
         globalRef.clear();
      }
      holder.globalLayoutListenerRef = null;

      if (attachStateChangeListener != null && view != null) {
         view.removeOnAttachStateChangeListener(attachStateChangeListener);
      }

      // The attach reference is likewise dropped whatever the mask.
      Reference<View.OnAttachStateChangeListener> attachRef = holder.attachListenerRef;
      if (attachRef != null) {
         attachRef.clear();
      }
      holder.attachListenerRef = null;
   }
}
