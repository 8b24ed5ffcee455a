/*
 * Runs a stored no-argument action when a dialog is dismissed, in every mode. Modes 1 and above,
 * and any other value except 0, call UtilsKt.getHttpClient() before invoking it.
 */
package app.billing2;

import android.content.DialogInterface;

import com.dorderio.app.utilities.UtilsKt;

import kotlin.jvm.functions.Function0;
import okhttp3.OkHttpClient;

public final class DismissCallbackSwitch implements DialogInterface.OnDismissListener {
    public final int mode;
    public final Function0 action;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                this.action.invoke();
                return;
            case 1:
                OkHttpClient client = UtilsKt.getHttpClient();
                this.action.invoke();
                return;
            default:
                OkHttpClient httpClient = UtilsKt.getHttpClient();
                this.action.invoke();
                return;
        }
    }

    /**
     * The action must be non-null, because every branch of onDismiss invokes it directly. Mode
     * only decides whether getHttpClient runs first.
     */
    public DismissCallbackSwitch(int mode, Function0 action) {
        this.mode = mode;
        this.action = action;
    }
}
