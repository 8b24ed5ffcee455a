package app.listeners;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

import com.dorderio.core.activity.ToolbarPreferenceActivity;
import com.stripe.android.payments.core.authentication.threeds2.Stripe3ds2TransactionActivity;
import com.stripe.android.stripe3ds2.transaction.ChallengeResult;

import d3.l_2;

import e3.h_2;

/**
 * A single function backs both roles; for preferences it takes the new value, and for activity
 * results it goes through the Stripe handler.
 */
public final class ChangeCallbackListener implements Preference.OnPreferenceChangeListener, ActivityResultCallback {

    public final l_2 callback;

    public ChangeCallbackListener(l_2 function) {
        this.callback = function;
    }

    @Override
    public final void onActivityResult(Object result) {
        Stripe3ds2TransactionActivity.P6(this.callback, (ChallengeResult) result);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        l_2 onPreferenceChange = this.callback;
        int noFlags = ToolbarPreferenceActivity.NO_FLAGS;
        // Null checks on the captured function and on both arguments throw before the function is
        // invoked.
        h_2.f(onPreferenceChange, "$onPreferenceChange");
        h_2.f(preference, "<anonymous parameter 0>");
        h_2.e(newValue, "newValue");
        onPreferenceChange.invoke(newValue);
        // Always true, so the preference always stores the new value after the function has seen
        // it.
        return true;
    }
}
