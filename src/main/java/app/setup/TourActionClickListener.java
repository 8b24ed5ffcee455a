/*
 * Shared dialog button handler whose kind picks both the target's type and the action. Kind 0
 * submits the rate dialog. Kind 1 sends theme setup to the final setup screen. Kind 2 moves the
 * welcome dialog into the setup flow. Kind 3 confirms a page selection and posts it as an event.
 * Any other kind delegates to the login button's handler. The target is cast to the type each kind
 * expects, so a mismatched kind and target pair throws ClassCastException on click.
 */
package app.setup;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.billing2.Defaults;
import app.util.Prefs;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.fragments.tour.RateApp;
import com.dorderio.app.fragments.tour.SetupAppTheme;
import com.dorderio.app.model.Event;
import com.dorderio.app.model.Project;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.widget.ProjectPagesPicker;
import com.facebook.login.LoginManager;
import com.facebook.login.widget.LoginButton;

import kotlin.ranges.RangesKt;

import kotlin.ranges.IntRange;
import kotlin.collections.IntIterator;

import kotlin.Pair;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;

public final class TourActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public TourActionClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                ((RateApp) this.target).submit(0, false);
                break;
            // Goes to the last screen of the configured setup flow, or to the formats screen when
            // no flow is set.
            case 1:
                ((SetupAppTheme) this.target).dismissToScreen(UsageKt.hasSetupFlow()
                        ? (DialogScreen) CollectionsKt.last(Defaults.getSetupFlow())
                        : DialogScreen.SETUP_FORMATS, false);
                break;
            case 2: {
                WelcomeSetupDialog dialog = (WelcomeSetupDialog) this.target;
                // A non-empty pending language code triggers a restart. If the dialog is detached,
                // the click ends here without showing any screen.
                if (Prefs.getString(UsageKt.getUserPrefs(), "prefsKeyPendingLanguageCode").length() > 0) {
                    FragmentActivity activity = dialog.getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Execution continues after the restart call, so the first setup screen is
                    // still requested below.
                    UtilsKt.restartApp(activity, new Pair[0], null, null, null, 254);
                }
                // With a configured flow its first screen is shown, otherwise the user type
                // screen.
                dialog.showScreen(UsageKt.hasSetupFlow()
                        ? (DialogScreen) CollectionsKt.first(Defaults.getSetupFlow())
                        : DialogScreen.SETUP_USER_TYPE, false);
                break;
            }
            case 3: {
                ProjectPagesPicker picker = (ProjectPagesPicker) this.target;
                // Marks the picker confirmed before the selection is posted.
                picker.confirmed = true;
                String callerId = picker.callerId;
                Project project = picker.project;
                // Collects each index from 0 to pages size - 1 whose selected flag is set. For
                // example, 4 pages with selected [true, false, true, false] gives [0, 2]. selected
                // must be at least as long as the page list.
                IntRange range = RangesKt.until(0, project.getPages().size());
                ArrayList list = new ArrayList<>();
                IntIterator iterator = range.iterator();
                while (iterator.hasNext()) {
                    Object index = iterator.next();
                    int intValue = ((Number) index).intValue();
                    if (picker.selected[intValue]) {
                        list.add(index);
                    }
                }
                int[] pages = CollectionsKt.toIntArray(list);
                // The posted event carries the picker's callerId together with the chosen page
                // indices.
                new Event("cmdPagesSelected", callerId, 0, null, pages, null, null, null, null, null, null, 2028).post(0L);
                break;
            }
            default:
                LoginButton.LoginClickListener.a((LoginManager) this.target, dialogInterface, i);
                break;
        }
    }
}
