/*
 * Handles two clicks on a print-proof screen, chosen by mode. Mode 0 clears the reviewed flag and
 * the last result, then runs the proof check again. Any other mode toggles the terms checkbox, so
 * the click acts like a tap on the box itself.
 */
package app.editor;

import android.view.View;

import com.dorderio.app.fragments.editor.PullOutPrintProof;
import com.dorderio.core.view.CheckBox;

import app.resources.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class ProofClickListener implements View.OnClickListener {
    public final int mode;
    public final PullOutPrintProof proof;
    public ProofClickListener(int mode, PullOutPrintProof proof) {
        this.mode = mode;
        this.proof = proof;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                PullOutPrintProof printProof = proof;
                final int i = PullOutPrintProof.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(printProof, "this$0");
                // Both values are reset before checkProof, so the new check starts unreviewed and
                // with no outcome.
                printProof.reviewed = false;
                printProof.success = null;
                printProof.checkProof();
                return;
            default:
                PullOutPrintProof printProof2 = proof;
                final int i2 = PullOutPrintProof.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(printProof2, "this$0");
                CheckBox checkBox = (CheckBox) printProof2.findCachedView(ViewIds.cbTerms);
                // A missing or disabled checkbox ignores the click, so the terms cannot be toggled
                // while the box is disabled.
                if (checkBox != null && checkBox.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                    return;
                }
                return;
        }

    }
}
