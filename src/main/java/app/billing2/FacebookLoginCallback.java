/*
 * Turns the outcome of a Facebook login into a single call of the permissions callback. That call
 * carries the granted permissions on success, the current token's permissions on cancel, and null
 * on error. On error the failure is also reported and shown to the user, and an authorization
 * failure also logs the user out.
 */
package app.billing2;

import android.app.Activity;

import com.dorderio.app.utilities.FacebookKt;
import com.dorderio.certificates.R;
import com.dorderio.core.util.ToasterKt;
import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import com.dorderio.core.util.Logger2;

public final class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    /**
     * Receives the permission collection, or null when no permissions are available or the login
     * failed.
     */
    public final Function1<Collection<String>, Unit> permissionsCallback;
    /**
     * Used only for showing the error toast.
     */
    public final Activity activity;

    public FacebookLoginCallback(Activity activity, Function1<Collection<String>, Unit> permissionsCallback) {
        this.permissionsCallback = permissionsCallback;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(LoginResult result) {
        permissionsCallback.invoke(result.getAccessToken().getPermissions());
    }

    @Override
    public final void onCancel() {
        // A cancelled login leaves any earlier token in place, so its permissions are passed on;
        // with no current token the callback gets null.
        AccessToken accessToken = FacebookKt.getCurrentAccessToken();
        permissionsCallback.invoke(accessToken != null ? accessToken.getPermissions() : null);
    }

    @Override
    public final void onError(FacebookException error) {
        Logger2.reportError(error);

        // An authorization failure logs out so that the next attempt starts without the rejected
        // session; a failure of the logout itself is only logged, so the toast and callback below
        // still run.
        if (error instanceof FacebookAuthorizationException) {
            try {
                LoginManager.Companion.getInstance().logOut();
            } catch (Throwable t) {
                Logger2.log(t, 6);
            }
        }

        ToasterKt.showToastRes(activity, R.string.can_not_sign_in);
        // The callback is always invoked, so the caller gets an answer even after an error.
        permissionsCallback.invoke(null);
    }
}
