/*
 * When its dialog is dismissed, shows a request_cancelled toast on the profile editor and then
 * finishes that activity, so dismissing the dialog by any means leaves the screen.
 */
package app.listeners3;

import android.content.DialogInterface;

import com.dorderio.app.activity.main.EditProfileActivity;
import com.dorderio.certificates.R;
import com.dorderio.core.util.ToasterKt;

public final class CancelDismissListener implements DialogInterface.OnDismissListener {
    public final EditProfileActivity activity;

    public CancelDismissListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        EditProfileActivity editProfileActivity = this.activity;
        ToasterKt.showToastRes(editProfileActivity, R.string.request_cancelled);
        editProfileActivity.finish();
    }
}
