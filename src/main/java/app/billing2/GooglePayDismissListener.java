/*
 * Reacts to the Google Pay dialog being closed. It shows a "request cancelled" toast on the
 * toolbar activity, and finishes that activity only when the handler object is that same activity.
 */
package app.billing2;

import android.app.Activity;
import android.content.DialogInterface;

import com.dorderio.app.utilities.GooglePay;
import com.dorderio.certificates.R;
import com.dorderio.core.util.ToasterKt;
import kotlin.jvm.internal.Intrinsics;


public final class GooglePayDismissListener implements DialogInterface.OnDismissListener {

    public final Object handler;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        GooglePay googlePay = (GooglePay) this.handler;
        Intrinsics.checkNotNullParameter(googlePay, "this$0");
        ToasterKt.showToastRes(googlePay.getToolbarActivity(), R.string.request_cancelled);
        if (Intrinsics.areEqual(googlePay, googlePay.getToolbarActivity())) {
            Activity activity = googlePay.getToolbarActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public GooglePayDismissListener(Object handler) {
        this.handler = handler;
    }
}
