/*
 * Cancels an HTTP call and finishes its redirect activity when a dialog is dismissed. Kind 0 casts
 * the activity to GifSegmentRedirectActivity and any other kind to PdfRedirectActivity.
 */
package com.dorderio.app;

import android.content.DialogInterface;

import okhttp3.Call;

public final class CallCancelDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Call call;
    public final FileHandlerActivity activity;

    public CallCancelDismissListener(Call call, FileHandlerActivity activity, int kind) {
        this.kind = kind;
        this.call = call;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        // Both branches cancel the call before finishing and differ only in the activity cast,
        // which throws if the activity passed in has another type.
        switch (this.kind) {
            case 0:
                Call cancelableTask = this.call;
                GifSegmentRedirectActivity gifSegmentRedirectActivity = (GifSegmentRedirectActivity) this.activity;
                cancelableTask.cancel();
                gifSegmentRedirectActivity.finish();
                return;
            default:
                PdfRedirectActivity pdfRedirectActivity = (PdfRedirectActivity) this.activity;
                call.cancel();
                pdfRedirectActivity.finish();
                return;
        }
    }
}
