/*
 * Runs one of two actions chosen by an integer type code, on a payload whose kind depends on that
 * code.
 */
package app.billing2;

import android.content.Context;

import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.core.util.ToasterKt;

import app.resources.EnvironmentConfig;
import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;

public final class MultiTaskRunnable implements Runnable {
    public final Object payload;
    public final int type;

    public MultiTaskRunnable(Object payload, int type) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Type 0 expects the payload to be a Function1 and calls it with null; any other type
        // casts the payload to a Context and shows a toast, so a mismatched payload fails with a
        // ClassCastException.
        switch (type) {
            case 0:
                Function1 callback = (Function1) payload;
                callback.invoke(null);
                break;
            default:
                Context $this$clearUserDetailsFromSharedPrefs = (Context) payload;
                OkHttpClient httpClient = UtilsKt.getHttpClient();
                boolean isProd = EnvironmentConfig.isProduction;
                ToasterKt.toastMessage($this$clearUserDetailsFromSharedPrefs, "Resetting environment to build value (live)");
        }

    }
}
