// Stands in for the Qonversion SDK's automation screen contract (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.automations.mvp

interface ScreenContract {
    interface View
}
