/*
 * One adapter object that implements many single-method callback interfaces. Each callback casts
 * the stored target to the type it needs, then forwards to a static helper or to a method on that
 * target. The tag field is read only by then and onActivityResult, where it picks one of two
 * targets. Callers must pair the target's type with the interface that will be called, otherwise
 * the cast throws ClassCastException.
 */
package app.callbacks;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.Preference;

import com.azeesoft.lib.colorpicker.SatValPicker;
import com.dorderio.core.activity.ToolbarPreferenceActivity;
import com.facebook.FacebookException;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.login.widget.ProfilePictureView;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.crashlytics.internal.analytics.AnalyticsEventLogger;
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator;
import com.google.firebase.crashlytics.internal.common.Utils;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.stripe.android.payments.PaymentFlowResult;
import com.stripe.android.payments.paymentlauncher.PaymentLauncherViewModel;
import com.stripe.android.view.AddPaymentMethodActivityStarter;
import com.stripe.android.view.PaymentMethodsActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import app.util.ThemeUtils;

public final class TypedCallback implements SatValPicker.a_2, com.prolificinteractive.materialcalendarview.OnDateSelectedListener, Preference.OnPreferenceClickListener, OnApplyWindowInsetsListener, FeatureManager.Callback, ImageRequest.Callback, SynchronizationGuard.CriticalSection, AnalyticsEventLogger, Deferred.DeferredHandler, Continuation, ActivityResultCallback {
    /**
     * Receiver or argument for whichever callback fires; its runtime type must match that
     * callback's cast.
     */
    public final Object target;
    /**
     * Read only by then and onActivityResult to choose a branch; all other callbacks ignore it.
     */
    public final int tag;


    public TypedCallback(Object target, int i) {
        this.tag = i;
        this.target = target;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // Hands the event to the helper together with the proxy target.
        AnalyticsDeferredProxy.b((AnalyticsDeferredProxy) target, name, params);
    }

    @Override
    public void handle(Provider deferred) {
        CrashlyticsNativeComponentDeferredProxy.a((CrashlyticsNativeComponentDeferredProxy) target, deferred);
    }

    @Override
    public Object execute() {
        // Runs as a SynchronizationGuard critical section and returns the metrics loaded from the
        // store target.
        return ((ClientHealthMetricsStore) target).loadClientMetrics();
    }

    @Override
    public void onCompleted(boolean enabled) {
        // Here the target is expected to be a String rather than an object.
        FacebookException.a((String) target, enabled);
    }

    @Override
    public void onCompleted(ImageResponse response) {
        ProfilePictureView.a((ProfilePictureView) target, response);
    }

    @Override
    public Object then(Task task) {
        // For example, tag 9 routes to SessionReportingCoordinator.a, while tag 3 or any other
        // value falls to default, which needs a TaskCompletionSource target.
        switch (tag) {
            case 9: return SessionReportingCoordinator.a((SessionReportingCoordinator) target, task);
            default: return Utils.a((TaskCompletionSource) target, task);
        }
    }




    @Override
    public void onActivityResult(Object result) {
        // Tag 11 needs a PaymentLauncherViewModel target and a PaymentFlowResult.Unvalidated
        // result; any other tag needs a PaymentMethodsActivity and an
        // AddPaymentMethodActivityStarter.Result.
        switch (tag) {
            case 11: {
                ((PaymentLauncherViewModel) target).onPaymentFlowResult$payments_core_release((PaymentFlowResult.Unvalidated) result);
                break;
            }
            default:
                ((PaymentMethodsActivity) target).onAddPaymentMethodResult$payments_core_release((AddPaymentMethodActivityStarter.Result) result);
                break;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Function0 onClick = (Function0) target;
        int flags = ToolbarPreferenceActivity.NO_FLAGS;

        // The Function0 return value is discarded.
        onClick.invoke();

        // Returning true reports the click as handled.
        return true;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Function2 listener = (Function2) target;
        String fb = ThemeUtils.appName;

        // The listener's return value is ignored, so whatever it does, the same insets object it
        // received is returned.
        listener.invoke(view, insets);

        return insets;
    }

}
