// Stands in for the Qonversion SDK's repository (io.qonversion.android.sdk:sdk, not served).
package com.qonversion.android.sdk.internal

class QonversionRepository
