/*
 * On dialog dismissal, either cancels a pending OkHttp call or tells an Iab to dismiss its
 * progress display and unlock the screen orientation. Modes 0 and 1 take the same path.
 */
package app.billing2;

import android.content.DialogInterface;

import com.dorderio.app.utilities.Iab;

import okhttp3.Call;
import kotlin.jvm.internal.Intrinsics;

/**
 * What target holds depends on mode: a Call for modes 0 and 1, an Iab for any other
 * value.
 */
public final class DismissCancelListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Object target;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                Call call = (Call) this.target;
                Intrinsics.checkNotNullParameter(call, "$call");
                call.cancel();
                return;
            case 1:
                Call callToCancel = (Call) this.target;
                Intrinsics.checkNotNullParameter(callToCancel, "$call");
                callToCancel.cancel();
                return;
            default:
                Iab iab = (Iab) this.target;
                Intrinsics.checkNotNullParameter(iab, "this$0");
                // Any mode other than 0 and 1 reaches this branch, so a Call target paired with
                // such a mode fails with ClassCastException.
                iab.dismissProgressAndUnlockOrientation();
                return;
        }
    }

    /**
     * Target comes first and mode second. Nothing is checked until the dialog is dismissed.
     */
    public DismissCancelListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
