/*
 * Handles the invite-row buttons of ShareYourLoveDialog, chosen by index: 0 opens the Instagram
 * profile, 1 invites friends, and any other value opens app rating. Every branch reads the
 * dialog's lateinit reason except index 0, and reading it unset throws
 * UninitializedPropertyAccessException. After the chosen action, both the Instagram and invite
 * branches record a pending key on the dialog.
 */
package app.billing2;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.UtilsKt;
import android.net.Uri;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class InviteClickListener implements View.OnClickListener {

    public final int index;

    public final ShareYourLoveDialog dialog;

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0:
                ShareYourLoveDialog shareYourLoveDialog = this.dialog;
                Intrinsics.checkNotNullParameter(shareYourLoveDialog, "this$0");
                // Opens the profile through the Instagram app's link form when it is installed,
                // and otherwise through the web profile.
                if (App.INSTAGRAM.isInstalled(shareYourLoveDialog)) {
                    Intent appIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse("https://instagram.com/_u/sampleapp"));
                    shareYourLoveDialog.startActivity(appIntent);
                } else {
                    Intent webIntent =
                            new Intent(
                                    "android.intent.action.VIEW",
                                    Uri.parse("https://instagram.com/sampleapp"));
                    shareYourLoveDialog.startActivity(webIntent);
                }
                shareYourLoveDialog.setPendingKey("prefsKeyInstagramLiked");
                return;
            case 1:
                shareYourLoveDialog = this.dialog;
                Intrinsics.checkNotNullParameter(shareYourLoveDialog, "this$0");
                FragmentActivity activity = shareYourLoveDialog.getActivity();
                // A detached dialog has no activity, so no invite is sent, yet the pending key
                // below is still set.
                if (activity != null) {
                    String reason = shareYourLoveDialog.reason;
                    if (reason == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("reason");
                        throw null;
                    }
                    App app;
                    // The match ignores case. For example, reason "share_export" or "Download"
                    // picks PDF_EDITOR, while "settings" picks THIS.
                    if (!StringsKt.contains(reason, "download", true)) {
                        String rereadReason = shareYourLoveDialog.reason;
                        if (rereadReason == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("reason");
                            throw null;
                        }
                        if (!StringsKt.contains(rereadReason, "share", true)) {
                            app = App.THIS;
                        } else {
                            app = App.PDF_EDITOR;
                        }
                    } else {
                        app = App.PDF_EDITOR;
                    }
                    UtilsKt.inviteFriends(activity, app);
                }
                shareYourLoveDialog.setPendingKey("prefsKeyMiscInvited");
                return;
            default:
                shareYourLoveDialog = this.dialog;
                Intrinsics.checkNotNullParameter(shareYourLoveDialog, "this$0");
                activity = shareYourLoveDialog.getActivity();
                String currentReason = shareYourLoveDialog.reason;
                if (currentReason == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("reason");
                    throw null;
                }
                // The activity may be null here, since it is not checked in this branch.
                UtilsKt.rateApp(activity, currentReason, false, false, 6);
                return;
        }
    }

    public InviteClickListener(ShareYourLoveDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }
}
