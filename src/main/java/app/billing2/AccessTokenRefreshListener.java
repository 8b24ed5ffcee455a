/*
 * Adapts the Facebook token refresh callback to one Kotlin function. A successful refresh passes
 * the new token to it. A failed refresh logs the exception when it is present and then passes
 * null, so the function receives null on failure.
 */
package app.billing2;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import kotlin.jvm.functions.Function1;
import com.dorderio.core.util.Logger2;
import kotlin.Unit;

public final class AccessTokenRefreshListener implements AccessToken.AccessTokenRefreshCallback {
    public final Function1<AccessToken, Unit> callback;

    @Override
    public final void OnTokenRefreshed(AccessToken accessToken) {
        this.callback.invoke(accessToken);
    }

    @Override
    public final void OnTokenRefreshFailed(FacebookException e) {
        if (e != null) Logger2.logWarning(e);
        this.callback.invoke(null);
    }

    public AccessTokenRefreshListener(Function1<? super AccessToken, Unit> callback) {
        this.callback = (Function1<AccessToken, Unit>) callback;
    }
}
