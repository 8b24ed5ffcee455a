/*
 * Dialog button handler that forwards every click to the owning setup dialog's showNextScreen with
 * the stored index and screen list unchanged. The clicked button and dialog are ignored.
 */
package app.setup;

import android.content.DialogInterface;

import com.dorderio.app.DialogScreen;

import java.util.List;

public final class FlowDialogClickListener implements DialogInterface.OnClickListener {
    public final SetupFlowDialog owner;
    public final int index;
    public final List<DialogScreen> list;

    public FlowDialogClickListener(int i, SetupFlowDialog setupFlowDialog, List<DialogScreen> list) {
        this.owner = setupFlowDialog;
        this.index = i;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        owner.showNextScreen(index, list);
    }
}
