// Stands in for the Qonversion SDK's automation screen presenter (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.automations.mvp

import com.qonversion.android.sdk.internal.QonversionRepository

class ScreenPresenter(val repository: QonversionRepository, val view: ScreenContract.View)
