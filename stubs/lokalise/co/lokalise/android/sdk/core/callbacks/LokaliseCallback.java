// Stands in for the Lokalise SDK's LokaliseCallback (com.lokalise.android:sdk, not served).
package co.lokalise.android.sdk.core.callbacks;

public interface LokaliseCallback {
    void onTranslationsUpdated(long oldRevisionId, long newRevisionId);
}
