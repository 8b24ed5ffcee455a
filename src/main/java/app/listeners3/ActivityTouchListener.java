/*
 * Touch handler shared by five screens: the constructor's type picks the branch that runs, and
 * target must be the activity class that branch casts it to. Type 0 shows a hint toast, types 1, 3
 * and any other value open a picker when the finger lifts, and type 2 tracks press state on an
 * editor. Each branch null-checks the target before use. A type paired with the wrong target class
 * fails with a ClassCastException on the first touch.
 */
package app.listeners3;

import android.view.MotionEvent;
import android.view.View;

import com.dorderio.app.DialogScreen;
import com.dorderio.app.activity.main.DesignEditorActivity;
import com.dorderio.app.activity.main.EditProfileActivity;
import com.dorderio.app.activity.main.EditorActivity;
import com.dorderio.app.activity.main.OrderPrintActivity;
import com.dorderio.app.activity.main.Registration;
import com.dorderio.app.model.PrintOptions;
import com.dorderio.certificates.R;
import com.dorderio.core.activity.ToolbarActivity;
import com.dorderio.core.util.ToasterKt;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityTouchListener implements View.OnTouchListener {

    /**
     * Selects the branch in onTouch: 0 design editor, 1 profile editor, 2 editor, 3 print order,
     * and any other value registration.
     */
    public final int type;

    /**
     * The activity the chosen branch acts on. It is held as Object and cast inside each branch, so
     * its class must match type.
     */
    public final Object target;

    public ActivityTouchListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.type) {
            case 0:
                DesignEditorActivity designEditorActivity = (DesignEditorActivity) this.target;
                int defaultFlags = DesignEditorActivity.DEFAULT_FLAGS;
                Intrinsics.checkNotNullParameter(designEditorActivity, "this$0");
                // Every event is consumed, but the toast shows only on release.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                ToasterKt.toast(designEditorActivity, R.string.select_two_or_more_elements_for_other_alignment_options);
                return true;
            case 1:
                EditProfileActivity editProfileActivity = (EditProfileActivity) this.target;
                Intrinsics.checkNotNullParameter(editProfileActivity, "this$0");
                // Returning false for non-release actions lets the view handle down and move
                // events itself. Only ACTION_UP opens the language picker, calls performClick and
                // is consumed.
                if (!(motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                    return false;
                }
                ToolbarActivity.showDialog(editProfileActivity, DialogScreen.LANGUAGE_PICKER);
                view.performClick();
                return true;
            case 2:
                EditorActivity editorActivity = (EditorActivity) this.target;
                int requestCode = EditorActivity.EDITOR_REQUEST;
                Intrinsics.checkNotNullParameter(editorActivity, "this$0");
                // loading is true for every action except ACTION_UP. For example, ACTION_DOWN
                // gives setLoading(true). ACTION_UP gives setLoading(false), and onTouchFinished
                // also runs if the vertical offset is zero or more.
                boolean loading = true;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    loading = false;
                }
                editorActivity.setLoading(loading);
                if (!loading && editorActivity.getVerticalOffset() >= 0) {
                    editorActivity.onTouchFinished();
                }
                // This reads the activity's state back instead of the local flag, so performClick
                // runs only if isLoading reports false after the setLoading call.
                if (!editorActivity.isLoading()) {
                    view.performClick();
                }
                // Always returns false, so the view's own touch handling still runs for every
                // event in this branch.
                return false;
            case 3:
                OrderPrintActivity orderPrintActivity = (OrderPrintActivity) this.target;
                int defaultCode = OrderPrintActivity.DEFAULT_CODE;
                Intrinsics.checkNotNullParameter(orderPrintActivity, "this$0");
                // Only the release opens the paper-type option picker and consumes the event;
                // earlier actions stay with the view.
                if (!(motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                    return false;
                }
                orderPrintActivity.showOptionPicker(PrintOptions.Type.PAPER_TYPE);
                view.performClick();
                return true;
            default:
                // The fallback covers every type other than 0 to 3. The country picker is shown on
                // the activity returned by getActivity, not on the target itself.
                Registration registration = (Registration) this.target;
                Intrinsics.checkNotNullParameter(registration, "this$0");
                if (!(motionEvent.getAction() == MotionEvent.ACTION_UP)) {
                    return false;
                }
                ToolbarActivity.showDialog(registration.getActivity(), DialogScreen.COUNTRY_PICKER);
                view.performClick();
                return true;
        }
    }
}
