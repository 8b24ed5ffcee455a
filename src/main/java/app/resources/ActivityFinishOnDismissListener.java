/*
 * Finishes an activity when the dialog it listens to is dismissed. The variant picks which
 * activity subclass the stored ToolbarActivity is cast to, so the activity passed in must match
 * the variant or onDismiss throws ClassCastException.
 */
package app.resources;

import android.content.DialogInterface;

import com.dorderio.app.OAuth2RedirectActivity;
import com.dorderio.app.RedirectActivity;
import com.dorderio.app.VideoProjectRedirectActivity;
import com.dorderio.core.activity.ToolbarActivity;

public final class ActivityFinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final ToolbarActivity activity;
    public final int variant;

    public ActivityFinishOnDismissListener(ToolbarActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // 0 finishes a video project redirect activity, 1 an OAuth2 redirect activity, and any
        // other value a plain redirect activity.
        switch (this.variant) {
            case 0:
                VideoProjectRedirectActivity videoProjectActivity = (VideoProjectRedirectActivity) this.activity;
                videoProjectActivity.finish();
                return;
            case 1:
                OAuth2RedirectActivity oAuth2Activity = (OAuth2RedirectActivity) this.activity;
                int i = OAuth2RedirectActivity.REQUEST_NONE;
                oAuth2Activity.finish();
                return;
            default:
                RedirectActivity redirectActivity = (RedirectActivity) this.activity;
                int i2 = RedirectActivity.NO_FLAGS;
                redirectActivity.finish();
                return;
        }
    }
}
