/*
 * Supplies a ScreenProcessor from an ActivityModule, either through a factory instance or through
 * the static method, and rejects a null result.
 */
package com.qonversion.android.sdk.internal.di.module;

import com.qonversion.android.sdk.automations.internal.macros.ScreenProcessor;


import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideScreenProcessorFactory implements Factory<ScreenProcessor> {
    private final ActivityModule module;

    public ActivityModule_ProvideScreenProcessorFactory(ActivityModule activityModule) {
        this.module = activityModule;
    }

    public static ActivityModule_ProvideScreenProcessorFactory create(ActivityModule activityModule) {
        return new ActivityModule_ProvideScreenProcessorFactory(activityModule);
    }

    /**
     * Asks the module anew on every call, so any reuse must come from the caller; a null return
     * throws NullPointerException with the given message.
     */
    public static ScreenProcessor provideScreenProcessor(ActivityModule activityModule) {
        ScreenProcessor screenProcessor = activityModule.provideScreenProcessor();
        Preconditions.checkNotNull(screenProcessor, "Cannot return null from a non-@Nullable @Provides method");
        return screenProcessor;
    }

    /**
     * Delegates to the static method with the module given at creation.
     */
    @Override
    public ScreenProcessor get() {
        return provideScreenProcessor(this.module);
    }
}
