// Stands in for the Qonversion SDK's QUserProperty (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.dto

/**
 * Only CustomUserId exists here, while the SDK defines more user property keys.
 */
enum class QUserProperty {
    CustomUserId
}
