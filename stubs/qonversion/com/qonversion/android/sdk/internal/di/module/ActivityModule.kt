// Stands in for the Qonversion SDK's Dagger activity module (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.internal.di.module

import com.qonversion.android.sdk.automations.internal.macros.ScreenProcessor
import com.qonversion.android.sdk.automations.mvp.ScreenContract

class ActivityModule(private val screenView: ScreenContract.View) {
    fun provideScreenProcessor(): ScreenProcessor = ScreenProcessor()

    fun provideScreenView(): ScreenContract.View = screenView
}
