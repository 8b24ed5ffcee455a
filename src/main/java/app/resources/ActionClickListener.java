/*
 * Serves as one click handler for four unrelated screens. The type chosen at construction picks
 * the branch that onClick runs and how the untyped slots first to fourth are cast back. Type 0
 * records acceptance of the PDF terms on the landing screen, and type 1 reports a failed import
 * from the send screen. Type 2 clears an upload notification and calls back into an import
 * fragment, and any other type starts a network sign-in. The slots are read only in onClick, so
 * each constructor must fill them in the order its branch casts them.
 */
package app.resources;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.billing2.PdfToolsState;
import com.dorderio.core.util.FragmentArgs;
import com.dorderio.core.util.Logger2;
import kotlin.jvm.functions.Function1;
import app.model.SocialAccount;
import app.model.UploadNotification;
import app.search.FragmentUtils;
import app.util.Prefs;

import com.dorderio.app.LandingActivity;
import com.dorderio.app.activity.SendPdfActivity;
import com.dorderio.app.fragments.ImportPdf;
import com.dorderio.app.network.NotificationService;
import com.dorderio.app.network.PdfImportService;
import com.dorderio.app.utilities.App;
import com.dorderio.app.utilities.SocialNetworkAuthenticator;
import com.dorderio.app.utilities.UsageKt;
import com.dorderio.app.utilities.UtilsKt;
import com.dorderio.app.widget.NetworkPicker;
import com.dorderio.certificates.R;
import com.dorderio.core.util.HelpersKt;
import com.dorderio.core.util.ToasterKt;
import com.onesignal.OneSignal;

import java.util.List;

import kotlin.Pair;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * General form for any type. The slot order must match the casts in the chosen branch: type 0,
     * for example, expects two checkboxes, the dialog, then a LandingActivity. Any other order
     * throws ClassCastException on click.
     */
    public ActionClickListener(Object obj, Object obj2, Object obj3, Object obj4, int i2) {
        this.type = i2;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;
    }

    /**
     * Fixes type 3, which reaches the default branch. The checkbox goes into first, and the
     * progress view, picker and item into second to fourth, the places that branch reads them
     * from.
     */
    public ActionClickListener(View progressMain, NetworkPicker picker, App item, CompoundButton cbFollow) {
        this.type = 3;
        this.second = progressMain;
        this.third = picker;
        this.fourth = item;
        this.first = cbFollow;
    }

    /**
     * Fixes type 1. The dialog lands in third and the second text in fourth, matching the order in
     * which case 1 passes them to reportFailedImport.
     */
    public ActionClickListener(SendPdfActivity activity, String firstText, String secondText, AlertDialog dialog) {
        this.type = 1;
        this.first = activity;
        this.second = firstText;
        this.fourth = secondText;
        this.third = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                CompoundButton cbTerms = (CompoundButton) this.first;
                CompoundButton cbConfirmedAllRights = (CompoundButton) this.second;
                AlertDialog dialog = (AlertDialog) this.third;
                LandingActivity activity = (LandingActivity) this.fourth;
                // Only a ticked terms box closes the dialog, and the rights flag is stored only
                // together with it. Neither flag is ever reset to false here. An unticked box
                // shows a toast and leaves the dialog open.
                if (cbTerms.isChecked()) {
                    Prefs.putBoolean(UsageKt.getUserPrefs(), "prefsKeyAcceptedPdfTerms", true);
                    if (cbConfirmedAllRights.isChecked()) {
                        Prefs.putBoolean(UsageKt.getUserPrefs(), "prefsKeyHasAllFuturePdfFontsRights", true);
                    }
                    HelpersKt.dismissSafely(dialog);
                } else {
                    ToasterKt.toast(activity, R.string.terms_must_be_accepted_to_proceed);
                }
                return;
            }
            case 1:
                SendPdfActivity.Companion.reportFailedImport((SendPdfActivity) this.first, (String) this.second, (String) this.fourth, (AlertDialog) this.third);
                return;
            case 2: {
                Fragment fragment = (ImportPdf) this.first;
                PdfToolsState state = (PdfToolsState) this.second;
                UploadNotification notification = (UploadNotification) this.third;
                Function1 callback = (Function1) this.fourth;
                FragmentActivity activity = fragment.getActivity();
                // A fragment no longer attached to an activity makes the click a no-op. A non-null
                // state is only marked handled and skips the notification cleanup. A zero id
                // counts as no notification.
                if (activity != null) {
                    if (state != null) {
                        state.hasHandledStatus = true;
                    } else if (notification != null && notification.getNotificationId() != 0) {
                        OneSignal.removeNotification(notification.getNotificationId());
                        int notificationId = notification.getNotificationId();
                        String name = PdfImportService.class.getName();
                        // The system notification is cancelled directly only when PdfImportService
                        // is neither listed as running nor recorded as the service to stop for
                        // this id. Otherwise the cancel request is sent to that service as an
                        // intent extra.
                        if (!NotificationService.runningServices.contains(name)
                                && !name.equals(NotificationService.servicesToKillByNotificationId.get(notificationId))) {
                            Logger2.notificationManager(activity).cancel(notificationId);
                        } else {
                            // the running service owns the notification, so it has to cancel it
                            Pair[] pairs = new Pair[1];
                            pairs[0] = new Pair<>("NotificationService:Internal:CANCEL_NOTIFICATION", (Integer) notificationId);
                            HelpersKt.startServiceCompat(activity, FragmentArgs.intentFor(activity, PdfImportService.class, pairs));
                        }
                    }
                    // The callback runs only when FragmentUtils.isAttached agrees, and it receives
                    // the activity read above.
                    if (FragmentUtils.isAttached(fragment)) {
                        callback.invoke(activity);
                    }
                }
                return;
            }
            default: {
                View progressMain = (View) this.second;
                NetworkPicker picker = (NetworkPicker) this.third;
                App item = (App) this.fourth;
                CompoundButton cbFollow = (CompoundButton) this.first;
                // Clicks do nothing while the progress view is visible.
                if (progressMain.getVisibility() != View.VISIBLE) {
                    List<SocialAccount> accounts = UtilsKt.getSocialAccounts();
                    boolean followed = false;
                    for (SocialAccount account : accounts) {
                        if (account.getNetwork() == item) {
                            followed = true;
                            break;
                        }
                    }
                    // The same sign-in as NetworkPicker's own login button, following when ticked
                    picker.startOAuth(item, cbFollow.isChecked());
                }
                return;
            }
        }
    }
}
