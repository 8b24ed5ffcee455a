/*
 * Ties cleanup to dialog dismissal: kind 0 cancels a pending call and finishes a
 * FileConversionActivity, and any other kind deletes a temporary file and finishes a
 * PdfRedirectActivity. The target is held as Object so one class can carry either a Call or a
 * File. The kind must match what was passed, or the cast throws on dismissal.
 */
package com.dorderio.app;

import android.content.DialogInterface;

import com.dorderio.core.util.HelpersKt;

import okhttp3.Call;

import java.io.File;

public final class FileDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final FileHandlerActivity activity;

    public FileDismissListener(Object obj, FileHandlerActivity fileHandlerActivity, int kind) {
        this.kind = kind;
        this.target = obj;
        this.activity = fileHandlerActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            // Kind 0 expects a Call and a FileConversionActivity. The task is cancelled
            // before finish so no work outlives the screen.
            case 0:
                Call cancelableTask = (Call) this.target;
                FileConversionActivity fileConversionActivity = (FileConversionActivity) this.activity;
                cancelableTask.cancel();
                fileConversionActivity.finish();
                return;
            default:
                File file = (File) this.target;
                PdfRedirectActivity pdfRedirectActivity = (PdfRedirectActivity) this.activity;
                // The file is deleted when the dialog is dismissed, so it is discarded before the
                // activity finishes rather than kept for later use.
                HelpersKt.deleteTempFile(file, null);
                pdfRedirectActivity.finish();
                return;
        }
    }
}
