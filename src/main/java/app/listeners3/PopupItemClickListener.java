/*
 * Runs one sub-action picked from an element's action balloon in the editor. The balloon for the
 * parent item is dismissed, the click is logged by action name, and the editor processes the
 * sub-action at the stored position. Any Throwable from logging or processing is caught and
 * reported through two loggers, so a failing action does not escape the click handler.
 */
package app.listeners3;

import android.view.View;

import com.dorderio.app.activity.main.EditorActivity;

import app.model.ElementActionItem;
import kotlin.jvm.internal.Intrinsics;
import com.dorderio.core.util.Logger2;
import it.beppi.balloonpopuplibrary.BalloonPopup;

public final class PopupItemClickListener implements View.OnClickListener {
    public final EditorActivity activity;
    public final ElementActionItem item;
    public final ElementActionItem subAction;
    public final int position;

    public PopupItemClickListener(int position, EditorActivity activity, ElementActionItem item, ElementActionItem subAction) {
        this.activity = activity;
        this.item = item;
        this.subAction = subAction;
        this.position = position;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        EditorActivity editor = this.activity;
        ElementActionItem item = this.item;
        ElementActionItem subAction = this.subAction;
        int position = this.position;
        int requestCode = EditorActivity.EDITOR_REQUEST;
        Intrinsics.checkNotNullParameter(editor, "this$0");
        Intrinsics.checkNotNullParameter(item, "$item");
        Intrinsics.checkNotNullParameter(subAction, "$subAction");
        // Popups are keyed by the parent item, and a missing entry is skipped without stopping
        // processing. Dismissal comes before processing, so the balloon closes even if the action
        // throws.
        BalloonPopup balloonPopup = editor.getActionPopups().get(item);
        if (balloonPopup != null) {
            balloonPopup.dismiss();
        }
        try {
            EditorActivity.logActionClicked(subAction.action.name());
            editor.processElementAction(subAction, position, item, null, 0, false);
        } catch (Throwable th) {
            // The wrapping exception names the element type and the sub-action and keeps th as its
            // cause; editor.logError then records the same throwable under editor_error.
            Logger2.logException(new Exception(new StringBuilder("Error processing element ").append(subAction.element.getType()).append(", sub action ").append(subAction.action).toString(), th));
            editor.logError("editor_error", th, null);
        }
    }
}
