/*
 * Contract for account setup pages, plus static helpers that connect a page to its hosting
 * ToolbarActivity through posted Event objects. An event is tied to an activity by carrying that
 * activity's hashCode as its number. setNextEnabled posts "cmdSetNextEnabled" with the hash and
 * the flag. onEventMainThread advances to the next page only for a "cmdSubmit" event whose number
 * matches the current activity's hash.
 */
package app.setup;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.search.FragmentUtils;
import com.dorderio.app.fragments.tour.AccountSetupBase;
import com.dorderio.app.model.Event;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;

import kotlin.jvm.internal.Intrinsics;

public interface SetupPage extends AccountSetupBase {
    void goToNextPage();

    void onEventMainThread(Event event);

    public final class Helpers {

        /**
         * The progress is treated as hidden when there is no activity or no progressMain view, or
         * when it is not VISIBLE.
         */
        public static boolean isProgressHidden(SetupPage setupPage) {

            View view;
            Activity toolbarActivity = setupPage.getToolbarActivity();
            boolean z = false;
            if (!(toolbarActivity == null || (view = toolbarActivity.findViewById(R.id.progressMain)) == null ||
                    view.getVisibility() != View.VISIBLE)) {

                z = true;
            }
            // z is true only when the activity exists, the view exists and the view is VISIBLE, so
            // the negation reports every other case as hidden.
            return !z;
        }

        public static void onEventMainThread(SetupPage setupPage, Event event) {
            Intrinsics.checkNotNullParameter(event, "event");
            if (Intrinsics.areEqual(event.getCommand(), "cmdSubmit")) {
                ToolbarActivity toolbarActivity = setupPage.getToolbarActivity();
                // The hash check ignores submit events that carry a different activity's hash, so
                // only this page's activity can advance it.
                if (toolbarActivity != null && event.getNumber() == toolbarActivity.hashCode()) {
                    Fragment fragment = setupPage.getFragment();
                    // A page with a null fragment still advances. A fragment that is not active
                    // ignores the event.
                    if (fragment == null || FragmentUtils.isActive(fragment)) {
                        setupPage.goToNextPage();
                    }
                }
            }
        }

        public static void setNextEnabled(SetupPage setupPage, boolean z) {

            // Without an activity nothing is posted, so the request is dropped rather than kept
            // for later.
            ToolbarActivity toolbarActivity = setupPage.getToolbarActivity();
            if (toolbarActivity != null) {
                new Event("cmdSetNextEnabled", null, toolbarActivity.hashCode(), null, null, null, null, null, null, Boolean.valueOf(z), null, 1530).post(0L);
            }
        }
    }
}
