// Stands in for the Dagger members injector of the Qonversion SDK's ScreenActivity (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.automations.mvp;

import com.qonversion.android.sdk.automations.internal.QAutomationsManager;
import com.qonversion.android.sdk.automations.internal.macros.ScreenProcessor;

/**
 * Unlike Dagger's generated injector, it implements no MembersInjector and offers no
 * injectMembers.
 */
public final class ScreenActivity_MembersInjector {
    private ScreenActivity_MembersInjector() {
    }

    public static void injectAutomationsManager(ScreenActivity instance, QAutomationsManager automationsManager) {
        instance.automationsManager = automationsManager;
    }

    public static void injectPresenter(ScreenActivity instance, ScreenPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectScreenProcessor(ScreenActivity instance, ScreenProcessor screenProcessor) {
        instance.screenProcessor = screenProcessor;
    }
}
