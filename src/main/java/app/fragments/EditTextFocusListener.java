/*
 * Commits a field's text to a list item when the field loses focus. If zeroIfEmpty is set, a field
 * holding zero ("0" or the formatted zero) is emptied when it gains focus so typing replaces it.
 * When the field loses focus empty, it is refilled with the formatted zero. The action then
 * receives the item at the holder's current position together with the text.
 */
package app.fragments;

import android.view.View;

import com.dorderio.app.fragments.library.BrandKitElements;
import com.dorderio.app.widget.EditTextWithOnBack;
import com.dorderio.core.fragment.RecyclerScreenFragment;
import com.dorderio.core.util.HelpersKt;

import app.util.ThemeUtils;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class EditTextFocusListener implements View.OnFocusChangeListener {
    public final EditTextWithOnBack editText;

    /* When set, an empty field is shown and reported as zero */
    public final boolean zeroIfEmpty;

    public final RecyclerScreenFragment.BaseRecyclerHolder holder;

    /**
     * Called with the list item and the committed string, in that order.
     */
    public final Function2 action;

    public final BrandKitElements fragment;

    public EditTextFocusListener(EditTextWithOnBack editText, boolean zeroIfEmpty, RecyclerScreenFragment.BaseRecyclerHolder holder, Function2 action, BrandKitElements fragment) {
        this.editText = editText;
        this.zeroIfEmpty = zeroIfEmpty;
        this.holder = holder;
        this.action = action;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean newStatus) {
        String trimmedText = HelpersKt.trimmedText(this.editText);
        if (newStatus) {
            if (zeroIfEmpty && (Intrinsics.areEqual(trimmedText, "0") || Intrinsics.areEqual(trimmedText, ThemeUtils.formatInt(0)))) {
                this.editText.setText("");
            }
            return;
        }
        // Example: with zeroIfEmpty set and the field cleared, trimmedText is "", so the field is
        // refilled and the action gets ThemeUtils.formatInt(0) rather than "".
        boolean reportZero = zeroIfEmpty && trimmedText.length() == 0;
        if (reportZero) {
            this.editText.setText(ThemeUtils.formatInt(0));
        }
        // A null position means the holder has no valid adapter position; the field may still be
        // refilled with zero, but nothing is reported.
        Number position = this.holder.getValidPosition();
        if (position != null) {
            int index = position.intValue();
            String value = reportZero ? ThemeUtils.formatInt(0) : trimmedText;
            this.action.invoke(this.fragment.getItems().get(index), value);
        }
    }
}
