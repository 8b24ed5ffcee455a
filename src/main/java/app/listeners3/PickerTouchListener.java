/*
 * Touch handler that opens a picker dialog when a touch ends, with the picker and the host
 * activity chosen by kind. Kind 0 shows the country picker from the profile editor. Kind 1 shows
 * the country picker from the order address screen, with argRemoveOtherCountryOption set. Any
 * other kind shows the board picker for the first Pinterest account on the schedule screen. Each
 * branch casts the stored activity, so kind must match its type.
 */
package app.listeners3;

import android.view.MotionEvent;
import android.view.View;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.main.EditProfileActivity;
import com.dorderio.app.activity.main.OrderPrintAddressActivity;
import com.dorderio.app.activity.main.SchedulePostActivity;
import com.dorderio.app.utilities.App;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.fragment.DialogScreenFragment;
import com.dorderio.core.util.HelpersKt;
import app.search.FragmentUtils;
import com.dorderio.core.util.FragmentArgs;
import app.model.SocialAccount;

import java.util.Iterator;

import kotlin.Pair;

public final class PickerTouchListener implements View.OnTouchListener {
    /**
     * 0 expects EditProfileActivity, 1 expects OrderPrintAddressActivity, and any other value
     * expects SchedulePostActivity.
     */
    public final int kind;
    public final ToolbarActivity activity;

    public PickerTouchListener(ToolbarActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Stays false unless ACTION_UP is handled; each branch returns it for every other action.
        boolean handled = false;
        switch (this.kind) {
            case 0:
                EditProfileActivity editProfileActivity = (EditProfileActivity) this.activity;
                // Only ACTION_UP is consumed, other actions return false.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Here the activity creates and shows the dialog itself, while kind 1 builds
                    // and configures the fragment first.
                    ToolbarActivity.showDialog(editProfileActivity, DialogScreen.COUNTRY_PICKER);
                    view.performClick();
                    handled = true;
                }
                return handled;
            case 1:
                OrderPrintAddressActivity orderPrintAddressActivity = (OrderPrintAddressActivity) this.activity;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    DialogScreenFragment countryPicker = DialogScreen.COUNTRY_PICKER.create();
                    // withArgs takes an array of key/value pairs; this single pair sets
                    // argRemoveOtherCountryOption to true on the picker.
                    Pair[] pairs = new Pair[1];
                    pairs[0] = new Pair<>("argRemoveOtherCountryOption", Boolean.TRUE);
                    FragmentArgs.withArgs(countryPicker, pairs);
                    orderPrintAddressActivity.showDialogFragment(countryPicker, false);
                    view.performClick();
                    handled = true;
                }
                return handled;
            default:
                SchedulePostActivity schedulePostActivity = (SchedulePostActivity) this.activity;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    SocialAccount pinterestAccount = null;
                    // Scans the accounts in iteration order and keeps the first whose network is
                    // PINTEREST; any later Pinterest accounts are ignored.
                    Iterator iterator = schedulePostActivity.accounts.iterator();
                    while (iterator.hasNext()) {
                        SocialAccount account = (SocialAccount) iterator.next();
                        if (account.getNetwork() == App.PINTEREST) {
                            pinterestAccount = account;
                            break;
                        }
                    }
                    // With no Pinterest account nothing is shown, yet the touch is still reported
                    // as a click and consumed below.
                    if (pinterestAccount != null) {
                        DialogScreenFragment boardPicker = DialogScreen.BOARD_PICKER.create();
                        // Uses the same JSON string argument that BoardPickerTouchListener passes.
                        FragmentUtils.putStringArgument(boardPicker, HelpersKt.toJsonString(pinterestAccount));
                        schedulePostActivity.showDialogFragment(boardPicker, false);
                    }
                    view.performClick();
                    return true;
                }
                return handled;
        }
    }
}
