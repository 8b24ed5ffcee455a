// Stands in for the Qonversion SDK's Dagger activity scope (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.internal.di.scope

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
