// Stands in for the Lokalise SDK's APIRequest (com.lokalise.android:sdk, not served).
package co.lokalise.android.sdk.library.api.models;

public final class APIRequest {
}
