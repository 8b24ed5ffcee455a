/*
 * Wraps a one-argument callback as the click listener AlertDialogBuilder uses for a positive
 * button set from text; it passes on the dialog only.
 */
package dialog;

import android.content.DialogInterface;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PositiveClickListener implements DialogInterface.OnClickListener {
    public final Function1<? super DialogInterface, Unit> onClicked;

    public PositiveClickListener(Function1<? super DialogInterface, Unit> onClicked) {
        this.onClicked = onClicked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // onClicked must be non-null, since it is invoked without a check.
        this.onClicked.invoke(dialog);
    }
}
