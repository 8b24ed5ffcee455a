/*
 * Static wrappers around the Qonversion SDK companion object: one builds the SDK from a
 * QonversionConfig, the other returns the SDK's shared instance.
 */
package app.billing;

import com.qonversion.android.sdk.Qonversion;
import com.qonversion.android.sdk.QonversionConfig;

public final class QonversionKt {
    static {
        Qonversion.Companion companion = Qonversion.Companion;
    }

    public static final Qonversion sharedInstance() {
        return Qonversion.Companion.getSharedInstance();
    }

    public static final Qonversion initialize(QonversionConfig config) {
        return Qonversion.Companion.initialize(config);
    }
}
