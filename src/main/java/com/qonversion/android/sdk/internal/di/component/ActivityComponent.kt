/*
 * Declares an activity-scoped injector that fills dependencies into a ScreenActivity instance.
 */
package com.qonversion.android.sdk.internal.di.component

import com.qonversion.android.sdk.automations.mvp.ScreenActivity
import com.qonversion.android.sdk.internal.di.scope.ActivityScope

@ActivityScope
internal interface ActivityComponent {
    fun inject(target: ScreenActivity)
}
