/*
 * Handles the follow buttons of ShareYourLoveDialog, chosen by index. Index 0 opens the Facebook
 * page and any other value opens Twitter's follow screen. Each branch then records a pending key
 * on the dialog.
 */
package app.billing2;

import android.content.Intent;
import android.view.View;

import com.dorderio.app.utilities.App;
import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;


public final class SocialLinkClickListener implements View.OnClickListener {

    public final int index;

    public final ShareYourLoveDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                ShareYourLoveDialog shareYourLoveDialog = this.dialog;
                Intrinsics.checkNotNullParameter(shareYourLoveDialog, "this$0");
                if (App.FACEBOOK.isInstalled(shareYourLoveDialog)) {
                    Intent appIntent = new Intent("android.intent.action.VIEW", Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/sampleapp"));
                    shareYourLoveDialog.startActivity(appIntent);
                } else {
                    Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/sampleapp"));
                    shareYourLoveDialog.startActivity(webIntent);
                }
                shareYourLoveDialog.setPendingKey("prefsKeyFacebookLiked");
                return;
            default:
                Intrinsics.checkNotNullParameter(this.dialog, "this$0");
                // No installed-app check is made, so the follow link always opens as a web intent.
                Intent followIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.twitter.com/intent/follow?screen_name=sampleapp"));
                this.dialog.startActivity(followIntent);
                this.dialog.setPendingKey("prefsKeyTwitterFollowing");
                return;
        }
    }

    public SocialLinkClickListener(ShareYourLoveDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }
}
