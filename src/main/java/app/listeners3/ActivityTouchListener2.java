/*
 * Handles touches for three screens in one listener, choosing behaviour by the type code given at
 * construction and casting the stored object to the matching activity: 0 an EditorActivity, 1 an
 * OrderPrintPaymentActivity, any other value a Registration. If the type and object don't match,
 * the first touch fails with a ClassCastException. Types 1 and other act only on ACTION_UP, where
 * they open a dialog and call performClick.
 */
package app.listeners3;

import android.view.MotionEvent;
import android.view.View;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.main.EditorActivity;
import com.dorderio.app.activity.main.OrderPrintPaymentActivity;
import com.dorderio.app.activity.main.Registration;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.fragment.DialogScreenFragment;

import com.dorderio.core.util.FragmentArgs;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Pair;

public final class ActivityTouchListener2 implements View.OnTouchListener {
    /**
     * Selects the branch in onTouch and stays fixed for the listener's lifetime.
     */
    public final int type;
    /**
     * Held as Object so one class can serve all three activities, but its runtime type must match
     * type.
     */
    public final Object view;

    public ActivityTouchListener2(Object view, int type) {
        this.type = type;
        this.view = view;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result;
        switch (this.type) {
            case 0: {
                EditorActivity editor = (EditorActivity) this.view;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(editor, "this$0");
                result = true;
                // Loading is true while the finger is down and false once it lifts.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    result = false;
                }
                editor.setLoading(result);
                // Closes the picker only on lift, and only when the vertical offset is zero or
                // positive; a negative offset leaves it open.
                if (!result && editor.getVerticalOffset() >= 0) {
                    editor.closePullOutPicker();
                }
                // Uses the editor's own flag, set just above, to decide whether to fire the click.
                if (!editor.isLoading()) {
                    view.performClick();
                }
                // Always returns false, so this branch never consumes the event and the view's own
                // touch handling still runs.
                return false;
            }
            case 1: {
                OrderPrintPaymentActivity activity = (OrderPrintPaymentActivity) this.view;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Consumes the event only for a lift while offline mode is on; every other gesture
                // returns false.
                result = motionEvent.getAction() == MotionEvent.ACTION_UP && activity.isOfflineMode();
                if (result) {
                    DialogScreenFragment dialogScreenFragment = DialogScreen.PAYMENT_METHODS.create();
                    // The dialog gets the activity's hash code as its item argument and a Google
                    // Pay flag set to true.
                    FragmentArgs.setFragmentArgs(dialogScreenFragment, new Pair("item", Long.valueOf(activity.hashCode())), new Pair("argGooglePay", Boolean.TRUE));
                    activity.showDialogFragment(dialogScreenFragment, false);
                    view.performClick();
                }
                break;
            }
            default: {
                Registration registration = (Registration) this.view;
                Intrinsics.checkNotNullParameter(registration, "this$0");
                // Returns true only on ACTION_UP, which is also the only case that opens the
                // language picker.
                result = motionEvent.getAction() == MotionEvent.ACTION_UP;
                if (result) {
                    ToolbarActivity.showDialog(registration.getActivity(), DialogScreen.LANGUAGE_PICKER);
                    view.performClick();
                }
                break;
            }
        }
        return result;
    }
}
