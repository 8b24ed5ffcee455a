/*
 * Palette callback that gives an image view a contrasting background. It takes the dominant
 * swatch, or the first swatch when there is none. A near-black image gets white when isDark is
 * false, and a near-white one gets black when isDark is true. The colour is applied only if the
 * view is still reachable and still carries the tag captured with the request.
 */
package app.search;

import android.view.View;
import android.widget.ImageView;

import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PaletteBackgroundListener implements Palette.PaletteAsyncListener {
   public final boolean isDark;
   public final int defaultColor;
   public final Object tag;
   public final WeakReference viewRef;

   @Override
   public final void onGenerated(Palette palette) {
      boolean isDark = this.isDark;
      int defaultColor = this.defaultColor;
      Object tag = this.tag;
      Reference viewRef = this.viewRef;
      Intrinsics.checkNotNullParameter(viewRef, "$viewRef");
      Palette.Swatch swatch;
      // Either a null palette or no swatch at all leaves swatch null, and then nothing changes.
      if (palette == null || (swatch = palette.getDominantSwatch()) == null) {
         if (palette != null) {
            List<Palette.Swatch> swatches = palette.getSwatches();
            if (swatches != null) {
               swatch = CollectionsKt.firstOrNull(swatches);
            } else {
               swatch = null;
            }
         } else {
            swatch = null;
         }
      }

      if (swatch != null) {
         int rgb = swatch.getRgb();
         // Luminance runs from 0 to 1. Pure black gives 0, below 0.05, so with isDark false the
         // background becomes -1, which is opaque white.
         boolean darkSwatch = ColorUtils.calculateLuminance(rgb) < 0.05D;
         boolean lightSwatch = ColorUtils.calculateLuminance(rgb) > 0.95D;
         // Contrasting background for near-black or near-white images
         Integer color;
         if (!isDark && darkSwatch) {
            color = -1;
         } else if (isDark && lightSwatch) {
            color = -16777216;
         } else {
            color = null;
         }

         // When the contrasting colour equals the default background, nothing needs to change.
         if (color != null && color.intValue() != defaultColor) {
            View view = (ImageView) viewRef.get();
            // A changed tag means the view was bound to something else while the palette ran, so
            // the stale result is dropped.
            if (Intrinsics.areEqual(tag, view != null ? view.getTag() : null)) {
               View currentView = (ImageView) viewRef.get();
               if (currentView != null) {
                  currentView.setBackgroundColor(color);
               }
            }
         }
      }

   }

   public PaletteBackgroundListener(boolean isDark, int defaultColor, Object tag, WeakReference viewRef) {
      this.isDark = isDark;
      this.defaultColor = defaultColor;
      this.tag = tag;
      this.viewRef = viewRef;
   }
}
