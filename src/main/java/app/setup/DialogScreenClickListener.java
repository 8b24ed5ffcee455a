/*
 * Dialog button handler that, on click, asks the owning setup dialog to dismiss to the screen at
 * index next - 1 of the given list, passing false. The clicked button index and the dialog are
 * ignored.
 */
package app.setup;

import android.content.DialogInterface;

import com.dorderio.app.DialogScreen;

import java.util.List;

public final class DialogScreenClickListener implements DialogInterface.OnClickListener {
    public final SetupFlowDialog owner;
    public final List<DialogScreen> list;
    /**
     * Must be at least 1, or list.get(next - 1) throws IndexOutOfBoundsException on click.
     */
    public final int next;

    public DialogScreenClickListener(int i, SetupFlowDialog setupFlowDialog, List<DialogScreen> list) {
        this.owner = setupFlowDialog;
        this.list = list;
        this.next = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Goes back to the screen before this one in the flow
        owner.dismissToScreen(list.get(next - 1), false);
    }
}
