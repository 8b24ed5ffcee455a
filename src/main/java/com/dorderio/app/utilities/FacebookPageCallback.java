/*
 * Handles the Graph API reply to the Facebook page-access request. Unless the shared error handler
 * takes the response, it turns each entry of the reply's "data" array into a SocialAccount and
 * passes the list to the owning SocialNetworkAuthenticator. When nothing usable came back, it
 * shows an apology dialog instead.
 */
package com.dorderio.app.utilities;

import android.view.View;
import app.model.SocialAccount;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.AppCompatDialogsKt;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import com.dorderio.core.util.Logger2;
import app.util.ThemeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookPageCallback implements GraphRequest.Callback {
    public final SocialNetworkAuthenticator owner;
    public final long startTime;

    @Override
    public final void onCompleted(GraphResponse it) {
        SocialNetworkAuthenticator owner = this.owner;
        long startTime = this.startTime;
        Logger2.log("Facebook scheduler page access: " + it.getRawResponse());
        // When handleGraphError returns true, nothing is parsed and the else branch only hides the
        // owner's loading view.
        if (!FacebookKt.handleGraphError(owner.getActivity4(), it)) {
            ArrayList<SocialAccount> accounts = new ArrayList<>();
            JSONObject json = it.getJsonObject();

            // A missing body or a missing "data" key leaves the list empty, which leads to the
            // apology dialog rather than a failure.
            if (json != null) {
                JSONArray data = json.optJSONArray("data");

                if (data != null) {
                    UtilsKt.fillFromJsonArray(data, accounts, new SocialNetworkAuthenticator$startAuthFacebook$1$request$1$1(startTime));
                }
            }

            if (!accounts.isEmpty()) {
                owner.onAccountsLoaded(accounts);
            } else {
                ToolbarActivity activity = owner.getActivity4();
                // If the activity is gone, showAlertDialog is given a null builder instead of a
                // dialog.
                AppCompatDialogsKt.showAlertDialog(activity != null
                        ? AppCompatDialogsKt.alertCompatMessage(activity,
                        ThemeUtils.formatString(R.string.s1_does_not_allow_other_apps_to_post_directly_to_your_profile_etc_s1, App.FACEBOOK.getDisplayName()),
                        ThemeUtils.getString(R.string.sorry),
                        new SocialNetworkAuthenticator$startAuthFacebook$1$request$1$2(owner)) : null, null, null, null, 7);
            }
        } else {
            owner.setLoadingVisibility(View.GONE);
        }
    }

    public FacebookPageCallback(SocialNetworkAuthenticator owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

}
