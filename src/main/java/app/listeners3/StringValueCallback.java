package app.listeners3;

import android.webkit.ValueCallback;

/**
 * Callback whose result string is thrown away, for calls where only the side effect matters.
 */
public final class StringValueCallback implements ValueCallback<String> {

    @Override // android.webkit.ValueCallback
    public final void onReceiveValue(String str) {
        // The result is ignored.
    }
}
