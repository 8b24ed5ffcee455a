// Stands in for the Lokalise SDK's APICallback (com.lokalise.android:sdk, not served).
package co.lokalise.android.sdk.library.api.callbacks;

import co.lokalise.android.sdk.library.api.models.APIRequest;

public abstract class APICallback<T> {
    public abstract void onFail(APIRequest request, HTTPResponse response, int issueType);
}
