package app.billing2;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import d3.Function1;
import e3.Logger2;
import t2.Unit;

public final class AccessTokenRefreshListener implements AccessToken.AccessTokenRefreshCallback {
    public final Function1<AccessToken, Unit> callback;

    @Override
    public final void OnTokenRefreshed(AccessToken accessToken) {
        this.callback.invoke(accessToken);
    }

    @Override
    public final void OnTokenRefreshFailed(FacebookException e) {
        // On failure the callback still runs, with null. Callers must handle a null token.
        if (e != null) Logger2.logWarning(e);
        this.callback.invoke(null);
    }

    public AccessTokenRefreshListener(Function1<? super AccessToken, Unit> function1) {
        this.callback = (Function1<AccessToken, Unit>) function1;
    }
}
