/*
 * Ends the share screen once a Facebook share finishes, whatever the outcome. Only a successful
 * share sets RESULT_OK and shows a confirmation; cancel and error finish without setting a result.
 */
package app.billing2;

import android.app.Activity;

import com.dorderio.app.utilities.FacebookShareActivity;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.certificates.R;
import com.dorderio.core.util.ToasterKt;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import com.dorderio.core.util.Logger2;

public final class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

    public final FacebookShareActivity activity;

    public FacebookShareCallback(FacebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Sharer.Result result) {
        ToasterKt.showToastRes(activity, R.string.finished);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public final void onCancel() {
        // No result is set here, so the caller sees the activity's default result.
        activity.finish();
    }

    @Override
    public final void onError(FacebookException error) {
        // The error is reported before the generic error UI is shown, and the screen closes either
        // way.
        Logger2.reportError(error);
        UtilsKt.showError(activity);
        activity.finish();
    }
}
