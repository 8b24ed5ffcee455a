// Stands in for the Lokalise SDK's APIController (com.lokalise.android:sdk, not served); no request is made here.
package co.lokalise.android.sdk.library.api;

import co.lokalise.android.sdk.library.api.callbacks.APICallback;

public final class APIController {
    public static final APIController instance = new APIController();

    private APICallback<?> globalCallback;

    private APIController() {
    }

    public void setGlobalCallback(APICallback<?> callback) {
        globalCallback = callback;
    }
}
