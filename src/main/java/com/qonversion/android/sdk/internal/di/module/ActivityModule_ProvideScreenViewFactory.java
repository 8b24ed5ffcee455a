/*
 * Supplies a ScreenContract.View from an ActivityModule through Dagger's Factory interface and
 * refuses null.
 */
package com.qonversion.android.sdk.internal.di.module;

import com.qonversion.android.sdk.automations.mvp.ScreenContract;


import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityModule_ProvideScreenViewFactory implements Factory<ScreenContract.View> {
    private final ActivityModule module;

    public ActivityModule_ProvideScreenViewFactory(ActivityModule activityModule) {
        this.module = activityModule;
    }

    public static ActivityModule_ProvideScreenViewFactory create(ActivityModule activityModule) {
        return new ActivityModule_ProvideScreenViewFactory(activityModule);
    }

    /**
     * Each call asks the module for a new value and nothing is stored here; a null view throws
     * NullPointerException with the given message.
     */
    public static ScreenContract.View provideScreenView(ActivityModule activityModule) {
        ScreenContract.View screenView = activityModule.provideScreenView();
        Preconditions.checkNotNull(screenView, "Cannot return null from a non-@Nullable @Provides method");
        return screenView;
    }

    /**
     * Holds no state beyond the module captured by create or the constructor.
     */
    @Override
    public ScreenContract.View get() {
        return provideScreenView(this.module);
    }
}
