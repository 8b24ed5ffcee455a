/*
 * Answers the back event of an EditTextWithOnBack by clearing focus on the field given at
 * construction; the control and text passed to onBack are ignored.
 */
package app.fragments;

import com.dorderio.app.widget.EditTextWithOnBack;

public final class EditTextBackListener implements EditTextWithOnBack.OnBackListener {
    public final EditTextWithOnBack editText;

    public EditTextBackListener(EditTextWithOnBack back) {
        this.editText = back;
    }

    @Override // com.dorderio.app.widget.EditTextWithOnBack.OnBackListener
    public final void onBack(EditTextWithOnBack ctrl, String text) {
        this.editText.clearFocus();
    }
}
