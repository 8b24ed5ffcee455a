/*
 * Holds two captured values. Whichever of four callback interfaces it is registered under, it
 * casts them to that path's types and hands them, with the callback's own argument, to a static
 * method. Every method reads the same pair of fields, so an instance only works for the interface
 * whose casts match what the constructor received.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.dorderio.core.activity.DrawerActivity;
import com.facebook.internal.PlatformServiceClient;
import com.facebook.login.GetTokenLoginMethodHandler;
import com.facebook.login.LoginClient;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.stripe.android.googlepaylauncher.DefaultGooglePayRepository;

import java.util.Map;

import kotlinx.coroutines.flow.MutableStateFlow;

// One callback object shared by several interfaces; each interface method forwards the two captured values.
public final class DelegatingCallback implements OnApplyWindowInsetsListener, PlatformServiceClient.CompletedListener, SynchronizationGuard.CriticalSection, OnCompleteListener {
    /**
     * Its type depends on the path: GetTokenLoginMethodHandler, Uploader, Integer or
     * DefaultGooglePayRepository. A mismatch throws ClassCastException only when the callback
     * fires, not at construction.
     */
    public final Object target;
    public final Object argument;

    public DelegatingCallback(Object target, Object argument) {
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void completed(Bundle result) {
        GetTokenLoginMethodHandler.a((GetTokenLoginMethodHandler) this.target, (LoginClient.Request) this.argument, result);
    }

    @Override
    public final Object execute() {
        return Uploader.c((Uploader) this.target, (Map) this.argument);
    }

    /**
     * The insets are returned exactly as received, whatever the DrawerActivity call does with
     * them.
     */
    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        DrawerActivity.onApplyWindowInsets((Integer) this.target, (DrawerActivity) this.argument, v, insets);
        return insets;
    }

    @Override
    public final void onComplete(Task task) {
        DefaultGooglePayRepository.a((DefaultGooglePayRepository) this.target, (MutableStateFlow) this.argument, task);
    }
}
