/*
 * Handles the completion of a Google Pay availability check. It stores whether the check
 * succeeded, starts payments only on success, and then closes the activity's dialog.
 */
package app.billing2;

import android.app.Dialog;

import com.dorderio.app.utilities.GooglePay;
import com.dorderio.core.activity.ToolbarActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import kotlin.jvm.internal.Intrinsics;


public final class GooglePayCompleteListener implements OnCompleteListener {

    public final Object handler;

    @Override
    public final void onComplete(Task task) {
        GooglePay googlePay = (GooglePay) this.handler;
        Intrinsics.checkNotNullParameter(googlePay, "this$0");
        Intrinsics.checkNotNullParameter(task, "it");
        googlePay.setSupportsGooglePay(task.isSuccessful());
        if (task.isSuccessful()) {
            googlePay.initPayments();
        }
        ToolbarActivity toolbarActivity = googlePay.getToolbarActivity();
        if (toolbarActivity != null) {
            Dialog dialog = toolbarActivity.getDialog();
            if (dialog != null) {
                // The dismiss listener is removed before dismissing, so this programmatic close
                // does not run whatever dismiss handler was attached.
                dialog.setOnDismissListener(null);
            }
        }
        ToolbarActivity currentActivity = googlePay.getToolbarActivity();
        if (currentActivity != null) {
            currentActivity.dismissDialog();
        }
    }

    public GooglePayCompleteListener(Object handler) {
        this.handler = handler;
    }
}
