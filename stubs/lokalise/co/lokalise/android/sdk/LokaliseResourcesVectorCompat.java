// Stands in for the Lokalise SDK's vector-compat Resources (com.lokalise.android:sdk, not served); vector compat mode is off here, so none is made.
package co.lokalise.android.sdk;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class LokaliseResourcesVectorCompat extends Resources {
    @SuppressWarnings("deprecation")
    public LokaliseResourcesVectorCompat(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
}
