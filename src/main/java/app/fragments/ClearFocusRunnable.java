/*
 * Wraps a clearFocus call on one EditTextWithOnBack in a Runnable, so whoever runs it later
 * performs the call.
 */
package app.fragments;

import com.dorderio.app.widget.EditTextWithOnBack;

public final class ClearFocusRunnable implements Runnable {
    public final EditTextWithOnBack editText;

    public ClearFocusRunnable(EditTextWithOnBack editTextWithOnBack) {
        this.editText = editTextWithOnBack;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.editText.clearFocus();
    }
}
