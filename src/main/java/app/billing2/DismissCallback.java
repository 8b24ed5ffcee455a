/*
 * Runs a stored no-argument action when a dialog is dismissed, whatever the mode. A mode other
 * than 0 first calls UtilsKt.getHttpClient().
 */
package app.billing2;

import android.content.DialogInterface;

import com.dorderio.app.utilities.UtilsKt;

import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Function0 action;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                this.action.invoke();
                return;
            default:
                OkHttpClient client = UtilsKt.getHttpClient();
                this.action.invoke();
                return;
        }
    }

    /**
     * The action is invoked in onDismiss without a null check, so it must be non-null.
     */
    public DismissCallback(int mode, Function0 action) {
        this.mode = mode;
        this.action = action;
    }
}
