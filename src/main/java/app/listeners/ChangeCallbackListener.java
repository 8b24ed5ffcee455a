/*
 * Adapts one stored Kotlin function to two callback interfaces: a preference change hands the new
 * value to the function, and an activity result is cast to a ChallengeResult and passed, with the
 * function, to Stripe3ds2TransactionActivity.P6.
 */
package app.listeners;

import androidx.activity.result.ActivityResultCallback;
import androidx.preference.Preference;

import com.dorderio.core.activity.ToolbarPreferenceActivity;
import com.stripe.android.payments.core.authentication.threeds2.Stripe3ds2TransactionActivity;
import com.stripe.android.stripe3ds2.transaction.ChallengeResult;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;



public final class ChangeCallbackListener implements Preference.OnPreferenceChangeListener, ActivityResultCallback {

    /**
     * Shared by both callbacks, but checked for null only on the preference path.
     */
    public final Function1 callback;

    public ChangeCallbackListener(Function1 function) {
        this.callback = function;
    }

    @Override
    public final void onActivityResult(Object result) {
        // A result that is not a ChallengeResult fails the cast with ClassCastException.
        Stripe3ds2TransactionActivity.P6(this.callback, (ChallengeResult) result);
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Function1 onPreferenceChange = this.callback;
        int noFlags = ToolbarPreferenceActivity.NO_FLAGS;
        // Throws NullPointerException if the function, preference or new value is null; returning
        // true lets the preference keep the new value.
        Intrinsics.checkNotNullParameter(onPreferenceChange, "$onPreferenceChange");
        Intrinsics.checkNotNullParameter(preference, "<anonymous parameter 0>");
        Intrinsics.checkNotNullExpressionValue(newValue, "newValue");
        onPreferenceChange.invoke(newValue);
        return true;
    }
}
