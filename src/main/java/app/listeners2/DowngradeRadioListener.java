/*
 * Swaps the comment field's hint whenever the checked button in the downgrade radio group changes:
 * choosing the rbOther button asks for the user's own text, while any other id shows a hint
 * marking the comment as optional.
 */
package app.listeners2;

import android.widget.RadioGroup;

import com.dorderio.app.activity.DowngradeActivity;
import com.dorderio.certificates.R;
import com.google.android.material.textfield.TextInputLayout;

import app.resources.ViewIds;
import app.util.ThemeUtils;

public final class DowngradeRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final DowngradeActivity activity;

    public DowngradeRadioListener(DowngradeActivity downgradeActivity) {
        this.activity = downgradeActivity;
    }

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        // i is the id of the newly checked button; RadioGroup passes -1 when the check is cleared,
        // which also gets the optional hint.
        DowngradeActivity downgradeActivity = this.activity;
        ((TextInputLayout) downgradeActivity.getCachedView(ViewIds.tilComments)).setHint(ThemeUtils.getString(i == R.id.rbOther ? R.string.enter_your_text_here : R.string.anything_you_want_to_share_optional));
    }
}
