/*
 * Click listener for the formats setup screen. Type 0 reloads the screen unless the device is
 * offline. Every other type leaves this screen for one chosen from the cached
 * "dorderio_general_use" user details. The choice is SETUP_PROJECTS when the first entry equals
 * the PERSONAL user type key and SETUP_BUSINESS for any other first entry. When the details or
 * that entry are missing, an error is reported and the choice is SETUP_USER_TYPE.
 */
package app.setup;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.Prefs;
import com.dorderio.app.DialogScreen;
import com.dorderio.app.fragments.tour.SetupFormats;
import com.dorderio.app.model.Cache;
import com.dorderio.app.model.UserType;
import com.dorderio.app.utilities.SupportKt;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.core.util.HelpersKt;

import java.util.Collection;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class SetupFormatsClickListener
        implements View.OnClickListener {
    public final int type;

    public final SetupFormats setupFormats;

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0: {
                SetupFormats setupFormats = this.setupFormats;
                Intrinsics.checkNotNullParameter(setupFormats, "this$0");
                // When offline, the tap has no effect.
                if (!UsageKt.isOffline(setupFormats.getActivity())) {
                    setupFormats.reload(false, true);
                }
                return;
            }
            default: {
                SetupFormats setupFormats = this.setupFormats;
                Intrinsics.checkNotNullParameter(setupFormats, "this$0");
                Map userDetails = Cache.getUserDetails();
                DialogScreen screen;
                // Missing "dorderio_general_use" details are reported as an error, carrying the
                // stored details string, and the user is sent back to choose a user type.
                if ((userDetails != null ? (Collection) userDetails.get("dorderio_general_use") : null) == null) {
                    // getActivity is null once the fragment is detached. In that case no error is
                    // reported, but the user is still sent to the user type screen.
                    FragmentActivity activity = setupFormats.getActivity();
                    if (activity != null) {
                        SupportKt.reportError(activity, null,
                                new IllegalStateException(Prefs.getString(UsageKt.getPrefs(), "prefsKeyDetails")), 0, null, null,
                                null, 61);
                    }
                    screen = DialogScreen.SETUP_USER_TYPE;
                } else {
                    // The details are read from Cache a second time, and checkNotNull throws if
                    // they have become null since the first read.
                    Map currentDetails = Cache.getUserDetails();
                    Intrinsics.checkNotNull(currentDetails);
                    Object generalUse = currentDetails.get("dorderio_general_use");
                    Intrinsics.checkNotNull(generalUse);
                    // CollectionsKt.first throws NoSuchElementException on an empty collection, so
                    // an entry that is present but empty fails here instead of falling back.
                    screen = Intrinsics.areEqual(CollectionsKt.first((Iterable) generalUse), HelpersKt.toKey(UserType.PERSONAL))
                            ? DialogScreen.SETUP_PROJECTS : DialogScreen.SETUP_BUSINESS;
                }
                setupFormats.dismissToScreen(screen, false);
                return;
            }
        }
    }

    public SetupFormatsClickListener(SetupFormats setupFormats, int type) {
        this.type = type;
        this.setupFormats = setupFormats;
    }
}
