// Stands in for the Qonversion SDK's QLaunchMode (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.dto

/**
 * Only Analytics exists here, while the SDK also has SubscriptionManagement.
 */
enum class QLaunchMode {
    Analytics
}
