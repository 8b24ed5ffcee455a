/*
 * Opens the board picker dialog for one social account when a touch on the view ends. The account
 * is serialized to JSON and passed as the dialog's string argument, and the activity then shows
 * the dialog fragment.
 */
package app.listeners3;

import android.view.MotionEvent;
import android.view.View;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.main.SchedulePostActivity;
import app.model.SocialAccount;
import com.dorderio.core.fragment.DialogScreenFragment;
import com.dorderio.core.util.HelpersKt;
import app.search.FragmentUtils;

public final class BoardPickerTouchListener implements View.OnTouchListener {
    public final SchedulePostActivity activity;
    public final SocialAccount target;

    public BoardPickerTouchListener(SchedulePostActivity activity, SocialAccount target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View it, MotionEvent event) {
        SchedulePostActivity schedulePostActivity = this.activity;
        SocialAccount socialAccount = this.target;
        // The picker opens once per finished touch, not on down or move.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            DialogScreenFragment create = DialogScreen.BOARD_PICKER.create();
            // The account reaches the dialog as a JSON string argument, not as the object itself.
            FragmentUtils.putStringArgument(create, HelpersKt.toJsonString(socialAccount));
            schedulePostActivity.showDialogFragment(create, false);
            // The touch is consumed here, so performClick reports it as a click to click listeners
            // and accessibility services.
            it.performClick();
            return true;
        }
        // Down, move and cancel events are left unconsumed for the view to handle.
        return false;
    }
}
