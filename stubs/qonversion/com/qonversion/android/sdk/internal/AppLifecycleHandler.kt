// Stands in for the Qonversion SDK's app lifecycle observer (io.qonversion.android.sdk:sdk, not served): tracks whether the app is in the foreground.
package com.qonversion.android.sdk.internal

import androidx.lifecycle.LifecycleObserver

class AppLifecycleHandler : LifecycleObserver {
    var isInForeground = false
        private set

    fun onMoveToForeground() {
        isInForeground = true
    }

    fun onMoveToBackground() {
        isInForeground = false
    }
}
