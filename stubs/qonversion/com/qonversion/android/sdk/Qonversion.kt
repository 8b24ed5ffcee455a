// Stands in for the Qonversion SDK (io.qonversion.android.sdk:sdk, not served): a local stand-in that reaches no server and grants nothing.
package com.qonversion.android.sdk

import com.qonversion.android.sdk.dto.QUserProperty

interface Qonversion {
    fun identify(userId: String)

    fun setProperty(key: QUserProperty, value: String)

    fun logout()

    fun syncPurchases()

    companion object {
        private var backingInstance: Qonversion? = null

        @JvmStatic
        val sharedInstance: Qonversion
            get() = backingInstance
                ?: throw UninitializedPropertyAccessException("Qonversion has not been initialized; call Qonversion.initialize first")

        @JvmStatic
        fun initialize(config: QonversionConfig): Qonversion = LocalQonversion(config).also { backingInstance = it }
    }
}

/** Keeps the user id and properties in memory; there is no backend here, so purchases are not sent anywhere. */
internal class LocalQonversion(val config: QonversionConfig) : Qonversion {
    var userId: String? = null
    val properties = HashMap<QUserProperty, String>()
    var syncCount = 0

    override fun identify(userId: String) {
        this.userId = userId
    }

    override fun setProperty(key: QUserProperty, value: String) {
        properties[key] = value
    }

    override fun logout() {
        userId = null
        properties.clear()
    }

    /**
     * This only counts calls, while the SDK sends the Google Play purchases to its server.
     */
    override fun syncPurchases() {
        syncCount++
    }
}
