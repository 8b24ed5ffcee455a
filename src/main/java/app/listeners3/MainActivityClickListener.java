/*
 * Click handler for three main-screen controls, chosen by type. Type 0 sends anonymous users to
 * sign-in and everyone else to profile editing. Type 1 opens settings. Any other value opens the
 * photo picker in the background-removal flow.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.app.activity.PhotoPickerActivity;
import com.dorderio.app.activity.main.EditProfileActivity;
import com.dorderio.app.activity.main.MainActivity;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MainActivityClickListener implements View.OnClickListener {

    /**
     * Fixed at construction. Every value other than 0 and 1 falls through to the photo-picker
     * branch.
     */
    public final int type;

    public final MainActivity activity;

    public MainActivityClickListener(MainActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                MainActivity mainActivity = this.activity;
                int none = MainActivity.none;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Anonymous status is read at click time, so the same button leads to sign-in
                // before login and to the profile editor after it.
                if (UsageKt.isAnonymous()) {
                    UtilsKt.signIn(mainActivity, null, null);
                } else {
                    AnkoInternals.internalStartActivity(mainActivity, EditProfileActivity.class, new Pair[0]);
                }
                return;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                int none = MainActivity.none;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                UtilsKt.openSettings(mainActivity);
                return;
            }
            default: {
                MainActivity mainActivity = this.activity;
                int none = MainActivity.none;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The picker receives its flow as the exact string REMOVE_BACKGROUND under the
                // argMediaPickingFlow key, so the receiving screen must recognize that text.
                AnkoInternals.internalStartActivity(mainActivity, PhotoPickerActivity.class,
                        new Pair[]{new Pair<>("argMediaPickingFlow", "REMOVE_BACKGROUND")});
                return;
            }
        }
    }
}
