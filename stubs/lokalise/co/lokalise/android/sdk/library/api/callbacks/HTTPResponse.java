// Stands in for the Lokalise SDK's HTTPResponse (com.lokalise.android:sdk, not served).
package co.lokalise.android.sdk.library.api.callbacks;

public final class HTTPResponse {
    private final int responseStatusCode;
    private final String responseText;

    public HTTPResponse(int responseStatusCode, String responseText) {
        this.responseStatusCode = responseStatusCode;
        this.responseText = responseText;
    }

    public int getResponseStatusCode() {
        return responseStatusCode;
    }

    public String getResponseText() {
        return responseText;
    }
}
