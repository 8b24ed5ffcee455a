/*
 * When a bottom sheet dialog is shown, reads the sheet view and the behavior's current state from
 * the callback's weakly referenced dialog. It passes both to the callback's applyBackground and
 * then forwards the show event to the listener it wraps, if there is one.
 */
package com.dorderio.core.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.resources.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    public final DialogScreenFragment.BottomSheetBackgroundCallback forceThemeCorners;
    public final DialogInterface.OnShowListener previousListener;

    public BottomSheetShowListener(DialogScreenFragment.BottomSheetBackgroundCallback bottomSheetBackgroundCallback, DialogInterface.OnShowListener onShowListener) {
        this.forceThemeCorners = bottomSheetBackgroundCallback;
        this.previousListener = onShowListener;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        DialogScreenFragment.BottomSheetBackgroundCallback bottomSheetBackgroundCallback = this.forceThemeCorners;
        DialogInterface.OnShowListener previousListener = this.previousListener;
        // A null callback fails here with an exception before any lookup.
        Intrinsics.checkNotNullParameter(bottomSheetBackgroundCallback, "$forceThemeCorners");
        View sheetView = null;
        // The dialog is held weakly, so it may already be gone; sheetView then stays null.
        BottomSheetDialog bottomSheetDialog = bottomSheetBackgroundCallback.getDialogRef().get();
        // State stays 0 when the dialog is gone or has no behavior, and applyBackground is still
        // called with 0 and possibly a null view.
        int state = 0;
        if (bottomSheetDialog != null) {
            View foundSheet = bottomSheetDialog.findViewById(ViewIds.design_bottom_sheet);
            if (!(foundSheet instanceof View)) {
                foundSheet = null;
            }
            sheetView = foundSheet;
        }
        // The weak reference is read a second time, so if the dialog is collected between the two
        // reads, a view can be found while the state stays 0.
        BottomSheetDialog behaviorDialog = bottomSheetBackgroundCallback.getDialogRef().get();
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = behaviorDialog != null ? behaviorDialog.getBehavior() : null;
        if (bottomSheetBehavior != null) {
            state = bottomSheetBehavior.getState();
        }
        bottomSheetBackgroundCallback.applyBackground(state, sheetView);
        // The wrapped listener runs last, after the background has been applied.
        if (previousListener != null) {
            previousListener.onShow(dialogInterface);
        }
    }
}
