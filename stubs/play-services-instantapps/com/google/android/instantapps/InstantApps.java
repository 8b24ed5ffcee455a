// Stands in for Instant Apps' entry point (com.google.android.gms:play-services-instantapps, not served), which Stripe's payment controller asks.
package com.google.android.instantapps;

import android.content.Context;

public final class InstantApps {
    private InstantApps() {
    }

    /** Whether the app runs as an instant app, as the package manager tells. */
    public static boolean isInstantApp(Context context) {
        return context.getPackageManager().isInstantApp();
    }
}
