/*
 * Handles the Graph API profile reply during Facebook sign-in. It hides the progress indicator,
 * reads the email and names from the JSON, then takes one of three paths. If the error helper
 * reports the response as handled, it only clears the fb loading state. If the JSON object is
 * missing, it logs the failure and shows a sign-in error that carries the raw response text.
 * Otherwise the profile and access token go on into Facebook sign-in.
 */
package app.resources;

import android.view.View;
import app.util.ThemeUtils;
import com.dorderio.certificates.R;
import com.dorderio.app.SignIn;
import com.dorderio.app.utilities.FacebookKt;
import com.dorderio.core.util.HelpersKt;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import common.AppLog;

import org.json.JSONObject;

public final class FacebookProfileCallback implements GraphRequest.GraphJSONObjectCallback {
    public final AccessToken token;
    public final SignIn signIn;

    public FacebookProfileCallback(SignIn signIn, AccessToken token) {
        this.signIn = signIn;
        this.token = token;
    }

    @Override
    public final void onCompleted(JSONObject object, GraphResponse response) {
        SignIn signIn = this.signIn;
        AccessToken token = this.token;
        signIn.getActivity().setProgressVisibility(View.GONE);
        // Each field falls back to null, and all three stay null when the object is null.
        String email = object != null ? HelpersKt.optStringOrDefault("email", (String) null, object) : null;
        String firstName = object != null ? HelpersKt.optStringOrDefault("first_name", (String) null, object) : null;
        String lastName = object != null ? HelpersKt.optStringOrDefault("last_name", (String) null, object) : null;
        String rawResponse = null;
        // The error check comes first, so a handled error stops the flow even when a profile
        // object is present.
        if (response != null && FacebookKt.handleResponseError(signIn.getActivity(), response)) {
            signIn.setLoadingState("fb", false);
        } else if (object == null) {
            if (response != null) {
                rawResponse = response.getRawResponse();
            }
            // Makes sure the log line and the exception carry text even when the response or its
            // raw body is null.
            if (rawResponse == null) {
                rawResponse = "No response from Graph API";
            }
            AppLog.log("Invalid Facebook response: " + rawResponse);
            signIn.showSignInError("fb", "facebook_error", (String) null, false, token.getToken(), ThemeUtils.getString(R.string.can_not_sign_in), (String) null, (Throwable) new Exception(rawResponse), (String) null, null);
        } else {
            signIn.signInWithFacebook(token, email, firstName, lastName, false);
        }
    }
}
