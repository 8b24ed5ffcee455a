/*
 * Routes lifecycle events to an AppLifecycleHandler: start moves it to the foreground, stop moves
 * it to the background, and every other event is ignored.
 */
package com.qonversion.android.sdk.internal;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleHandler_LifecycleAdapter implements GeneratedAdapter {
    public final AppLifecycleHandler mReceiver;

    public AppLifecycleHandler_LifecycleAdapter(AppLifecycleHandler appLifecycleHandler) {
        this.mReceiver = appLifecycleHandler;
    }

    @Override // androidx.lifecycle.GeneratedAdapter
    public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean onAny, MethodCallsLogger methodCallsLogger) {
        boolean hasLogger = methodCallsLogger != null;
        // Calls made for the any-event pass do nothing, so each handler runs only on its specific
        // event.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_START) {
                // Without a logger the call always happens; with one, approveCall must return true
                // or the handler method is skipped.
                if (!hasLogger || methodCallsLogger.approveCall("onMoveToForeground", 1)) {
                    this.mReceiver.onMoveToForeground();
                    return;
                }
                return;
            } else {
                if (event == Lifecycle.Event.ON_STOP && (!hasLogger || methodCallsLogger.approveCall("onMoveToBackground", 1))) {
                    this.mReceiver.onMoveToBackground();
                    return;
                }
                return;
            }
        }
    }
}
