/*
 * Builds and injects a ScreenActivity's dependencies from an ActivityModule and an AppComponent.
 * The builder gathers both inputs. The private constructor stores the app component and sets up
 * the module-backed providers. inject then fills the activity's automations manager, a presenter
 * and a screen processor, in that order. Values from the app component are fetched on each
 * injection, while the screen view and processor come from providers kept for the life of this
 * component.
 */
package com.qonversion.android.sdk.internal.di.component;

import com.qonversion.android.sdk.automations.internal.QAutomationsManager;
import com.qonversion.android.sdk.automations.internal.macros.ScreenProcessor;
import com.qonversion.android.sdk.automations.mvp.ScreenActivity;
import com.qonversion.android.sdk.automations.mvp.ScreenActivity_MembersInjector;
import com.qonversion.android.sdk.automations.mvp.ScreenContract;
import com.qonversion.android.sdk.automations.mvp.ScreenPresenter;
import com.qonversion.android.sdk.internal.QonversionRepository;
import com.qonversion.android.sdk.internal.di.module.ActivityModule;
import com.qonversion.android.sdk.internal.di.module.ActivityModule_ProvideScreenProcessorFactory;
import com.qonversion.android.sdk.internal.di.module.ActivityModule_ProvideScreenViewFactory;


import dagger.internal.DoubleCheck;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DaggerActivityComponent implements ActivityComponent {
    private final AppComponent appComponent;
    /**
     * Assigned in initialize, which the constructor calls, so both providers are set before any
     * injection.
     */
    private Provider<ScreenProcessor> provideScreenProcessorProvider;
    private Provider<ScreenContract.View> provideScreenViewProvider;

    public static final class Builder {
        private ActivityModule activityModule;
        private AppComponent appComponent;

        /**
         * Calling getClass() makes a null module throw NullPointerException at once rather than at
         * build time; appComponent does the same.
         */
        public Builder activityModule(ActivityModule activityModule) {
            activityModule.getClass();
            this.activityModule = activityModule;
            return this;
        }

        public Builder appComponent(AppComponent appComponent) {
            appComponent.getClass();
            this.appComponent = appComponent;
            return this;
        }

        public ActivityComponent build() {
            // Throws IllegalStateException if either setter was never called, so a component never
            // exists with a missing input.
            Preconditions.checkBuilderRequirement(this.activityModule, ActivityModule.class);
            Preconditions.checkBuilderRequirement(this.appComponent, AppComponent.class);
            return new DaggerActivityComponent(this.activityModule, this.appComponent);
        }

        private Builder() {
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds a fresh presenter on each call, but its view comes from the cached provider, so
     * repeated injections share that view. A null repository throws NullPointerException with the
     * given message.
     */
    private ScreenPresenter getScreenPresenter() {
        QonversionRepository repository = this.appComponent.repository();
        Preconditions.checkNotNull(repository, "Cannot return null from a non-@Nullable component method");
        return new ScreenPresenter(repository, this.provideScreenViewProvider.get());
    }

    private void initialize(ActivityModule activityModule, AppComponent appComponent) {
        // Both providers are wrapped by DoubleCheck.provider, so each screen view and processor is created once
        // per component and reused on every injection.
        this.provideScreenViewProvider = DoubleCheck.provider(ActivityModule_ProvideScreenViewFactory.create(activityModule));
        this.provideScreenProcessorProvider = DoubleCheck.provider(ActivityModule_ProvideScreenProcessorFactory.create(activityModule));
    }

    /**
     * Fills the three members in a fixed order; a null automations manager throws before any
     * member is set.
     */
    private ScreenActivity injectScreenActivity(ScreenActivity screenActivity) {
        QAutomationsManager automationsManager = this.appComponent.automationsManager();
        Preconditions.checkNotNull(automationsManager, "Cannot return null from a non-@Nullable component method");
        ScreenActivity_MembersInjector.injectAutomationsManager(screenActivity, automationsManager);
        ScreenActivity_MembersInjector.injectPresenter(screenActivity, getScreenPresenter());
        ScreenActivity_MembersInjector.injectScreenProcessor(screenActivity, this.provideScreenProcessorProvider.get());
        return screenActivity;
    }

    private DaggerActivityComponent(ActivityModule activityModule, AppComponent appComponent) {
        this.appComponent = appComponent;
        initialize(activityModule, appComponent);
    }

    @Override // com.qonversion.android.sdk.internal.di.component.ActivityComponent
    public void inject(ScreenActivity screenActivity) {
        injectScreenActivity(screenActivity);
    }
}
