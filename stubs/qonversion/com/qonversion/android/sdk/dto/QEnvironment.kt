// Stands in for the Qonversion SDK's QEnvironment (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.dto

/**
 * Only Production exists here, while the SDK also has Sandbox.
 */
enum class QEnvironment {
    Production
}
