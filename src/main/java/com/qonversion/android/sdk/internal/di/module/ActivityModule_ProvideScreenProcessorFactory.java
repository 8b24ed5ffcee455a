package com.qonversion.android.sdk.internal.di.module;

import com.qonversion.android.sdk.automations.internal.macros.ScreenProcessor;

import e3.l_2;

import q2.d_2;

/**
 * Calls the module on every get(); any caching comes from the provider wrapping this factory.
 */
public final class ActivityModule_ProvideScreenProcessorFactory implements d_2<ScreenProcessor> {
    private final ActivityModule module;

    public ActivityModule_ProvideScreenProcessorFactory(ActivityModule activityModule) {
        this.module = activityModule;
    }

    public static ActivityModule_ProvideScreenProcessorFactory create(ActivityModule activityModule) {
        return new ActivityModule_ProvideScreenProcessorFactory(activityModule);
    }

    public static ScreenProcessor provideScreenProcessor(ActivityModule activityModule) {
        ScreenProcessor screenProcessor = activityModule.provideScreenProcessor();
        // The module method must not return null; a null here throws with this message instead of
        // being injected.
        l_2.U(screenProcessor, "Cannot return null from a non-@Nullable @Provides method");
        return screenProcessor;
    }

    @Override
    public ScreenProcessor get() {
        return provideScreenProcessor(this.module);
    }
}
