/*
 * Holds two values, a target and an argument, and implements five unrelated callback interfaces.
 * Each callback method casts the two fields to the types it expects and forwards them, with the
 * callback's own parameters, to a static method on another class. The same instance can therefore
 * serve any one of these roles, but only if its pair matches the interface it is handed out as.
 * Otherwise the cast fails with ClassCastException when the callback fires.
 */
package androidx.profileinstaller;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import com.facebook.appevents.internal.FileDownloadTask;
import com.facebook.appevents.ml.Model;
import com.facebook.appevents.ml.ModelManager;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.stripe.android.googlepaylauncher.StripeGooglePayActivity;
import com.stripe.android.view.PaymentMethodsAdapter;

import java.io.File;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class d_2 implements DeviceProfileWriter.SkipStrategy, FileDownloadTask.Callback, SynchronizationGuard.CriticalSection, OnCompleteListener, AccessibilityViewCommand {
    /**
     * Its type depends on the interface in use: Model, TransportContext, JSONObject, view holder
     * or DiagnosticsCallback.
     */
    public final Object argument;
    public final Object target;

    /**
     * Takes the target first and the argument second, so callers must pass the pair in that order.
     */
    public d_2(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override // com.facebook.appevents.internal.FileDownloadTask.Callback
    public final void onComplete(File file) {
        ((ModelManager.TaskHandler.Companion) null).b((ModelManager.TaskHandler) this.target, (Model) this.argument, file);
    }

    @Override // com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection
    public final Object execute() {
        // Whatever Uploader.d returns becomes the critical section's result.
        return Uploader.d((Uploader) this.target, (TransportContext) this.argument);
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        StripeGooglePayActivity.P6((StripeGooglePayActivity) this.target, (JSONObject) this.argument, task);
    }

    @Override // androidx.core.view.accessibility.AccessibilityViewCommand
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // In this role the argument is the view holder and the target is the adapter.
        PaymentMethodsAdapter.ViewHolder.PaymentMethodViewHolder paymentMethodViewHolder = (PaymentMethodsAdapter.ViewHolder.PaymentMethodViewHolder) this.argument;
        return PaymentMethodsAdapter.c((PaymentMethodsAdapter) this.target, paymentMethodViewHolder, view, arguments);
    }

    @Override // androidx.profileinstaller.DeviceProfileWriter.SkipStrategy
    public final boolean shouldSkip(long sizeBytes, DeviceProfileWriter.ExistingProfileState existingProfileState) {
        Executor executor = (Executor) this.target;
        // The returned boolean decides whether the profile write is skipped for this size and
        // existing state.
        return ProfileInstaller.a(executor, (ProfileInstaller.DiagnosticsCallback) this.argument, sizeBytes, existingProfileState);
    }
}
