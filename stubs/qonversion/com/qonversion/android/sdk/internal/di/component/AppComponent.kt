// Stands in for the Qonversion SDK's Dagger app component (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.internal.di.component

import com.qonversion.android.sdk.automations.internal.QAutomationsManager
import com.qonversion.android.sdk.internal.QonversionRepository

interface AppComponent {
    fun repository(): QonversionRepository

    fun automationsManager(): QAutomationsManager
}
