/*
 * Runs a dismiss action chosen by a code: 0 finishes a PDF password activity, 1 asks an app-reopen
 * activity to reopen the app, and any other code finishes a send-PDF activity. The activity is
 * held as a ToolbarActivity and cast in each branch, so the code must match the activity's real
 * type or the dismiss throws ClassCastException.
 */
package app.listeners2;

import android.content.DialogInterface;

import com.dorderio.app.activity.AppReopenActivity;
import com.dorderio.app.activity.PdfPasswordActivity;
import com.dorderio.app.activity.SendPdfActivity;
import com.dorderio.core.activity.ToolbarActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int action;
    public final ToolbarActivity activity;

    public DismissListener(ToolbarActivity toolbarActivity, int action) {
        this.action = action;
        this.activity = toolbarActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.action) {
            case 0:
                PdfPasswordActivity pdfPasswordActivity = (PdfPasswordActivity) this.activity;
                pdfPasswordActivity.finish();
                return;
            case 1:
                AppReopenActivity appReopenActivity = (AppReopenActivity) this.activity;
                appReopenActivity.reopenApp();
                return;
            // Every code besides 0 and 1 takes this path.
            default:
                SendPdfActivity sendPdfActivity = (SendPdfActivity) this.activity;
                sendPdfActivity.finish();
                return;
        }
    }
}
