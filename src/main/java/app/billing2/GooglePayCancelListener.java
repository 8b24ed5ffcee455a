/*
 * When a Play services task is cancelled, shows the request-cancelled toast on the owning
 * GooglePay's toolbar activity.
 */
package app.billing2;

import com.dorderio.app.utilities.GooglePay;
import com.dorderio.certificates.R;
import com.dorderio.core.util.ToasterKt;
import com.google.android.gms.tasks.OnCanceledListener;

import kotlin.jvm.internal.Intrinsics;

public final class GooglePayCancelListener implements OnCanceledListener {
    public final GooglePay owner;

    @Override
    public final void onCanceled() {
        GooglePay googlePay = this.owner;
        Intrinsics.checkNotNullParameter(googlePay, "this$0");
        ToasterKt.toast(googlePay.getToolbarActivity(), R.string.request_cancelled);
    }

    public GooglePayCancelListener(GooglePay owner) {
        this.owner = owner;
    }
}
