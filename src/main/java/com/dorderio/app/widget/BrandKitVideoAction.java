/*
 * Acts as a VideoAction host backed by a BrandKitContext; both title methods delegate to the
 * interface's DefaultImpls, passing this host, and dismissal does nothing.
 */
package com.dorderio.app.widget;

import com.dorderio.app.fragments.library.BrandKitContext;
import com.dorderio.app.model.VideoProject;

public final class BrandKitVideoAction implements VideoAction.VideoActionHost {
    /**
     * Public and mutable, so the context returned by getBrandKitContext can change after
     * construction.
     */
    public BrandKitContext brandKitContext;

    public BrandKitVideoAction(BrandKitContext brandKitContext) {
        this.brandKitContext = brandKitContext;
    }

    @Override
    public final BrandKitContext getBrandKitContext() {
        return this.brandKitContext;
    }

    @Override
    public final String getProjectTitle(VideoProject videoProject) {
        return VideoAction.VideoActionHost.DefaultImpls.getProjectTitle(this, videoProject);
    }

    @Override
    public final String getDefaultTitle() {
        return VideoAction.VideoActionHost.DefaultImpls.getDefaultTitle(this);
    }

    @Override
    public final void onDismissed() {
    }
}
