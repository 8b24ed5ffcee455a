package com.dorderio.app.fragments.create;

import android.view.View;

import com.dorderio.app.model.Cache;
import com.dorderio.app.model.StockMedia;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.view.ExtendedFloatingActionButton;

/**
 * Handles a click on the image viewer's floating button. When the cached brand kit items are null
 * or empty, it disables the clicked view and fetches the brand kit, handing an
 * ImageViewerFlowCallback the view and the same selection arguments. Otherwise it selects the
 * media right away through UtilsKt.selectMedia at the viewer's large version size.
 */
public final class ImageViewerClickListener implements View.OnClickListener {
    public final ImageViewer viewer;
    public final StockMedia media;
    public final String origin;
    public final boolean immediate;
    public final ExtendedFloatingActionButton button;

    public ImageViewerClickListener(ImageViewer viewer, StockMedia media, String origin, boolean immediate, ExtendedFloatingActionButton extendedFloatingActionButton) {
        this.viewer = viewer;
        this.media = media;
        this.origin = origin;
        this.immediate = immediate;
        this.button = extendedFloatingActionButton;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ImageViewer viewer = this.viewer;
        StockMedia media = this.media;
        String origin = this.origin;
        boolean immediate = this.immediate;
        ExtendedFloatingActionButton extendedFloatingActionButton = this.button;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(viewer, "this$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(extendedFloatingActionButton, "$this_run");
        if (Cache.userBrandKitItems == null || Cache.userBrandKitItems.isEmpty()) {
            // The view is disabled before the fetch starts and passed to the callback, so repeated
            // taps cannot start further fetches from this button meanwhile.
            view.setEnabled(false);
            UtilsKt.fetchBrandKit(extendedFloatingActionButton.getContext(), new ImageViewerFlowCallback(view, viewer, media, origin, immediate));
        } else {
            UtilsKt.selectMedia(viewer, media, origin, viewer.largeVersionSize, immediate, 8);
        }
    }
}
