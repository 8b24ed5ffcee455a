// Stands in for the Qonversion SDK's automation screen activity (io.qonversion.android.sdk:sdk, not served); its fields are set by ScreenActivity_MembersInjector.
package com.qonversion.android.sdk.automations.mvp

import androidx.appcompat.app.AppCompatActivity
import com.qonversion.android.sdk.automations.internal.QAutomationsManager
import com.qonversion.android.sdk.automations.internal.macros.ScreenProcessor

class ScreenActivity : AppCompatActivity(), ScreenContract.View {
    lateinit var automationsManager: QAutomationsManager
    lateinit var presenter: ScreenPresenter
    lateinit var screenProcessor: ScreenProcessor
}
